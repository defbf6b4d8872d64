/*
 * Serves made-up MediaStore rows to the app under test. add files each file into a video list
 * (names ending in .mp4) or an audio list. query picks one of those lists by whether the URI path
 * has a "video" segment, and returns a cursor of path, title and 1-based position. install must
 * run before the app starts, so that the app's queries for the media authority reach this
 * instance.
 */
package com.pelvevex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (the host's part): rows (DATA, TITLE, _ID) for the files a test put
 * on the device; "_id=?" picks one.
 */
public class MediaStoreDouble extends ContentProvider {
    /**
     * Each row is {path, title}. A row's _ID is its index plus one, so ids stay fixed only while
     * rows are appended and never removed.
     */
    private final List<String[]> audio = new ArrayList<>(), video = new ArrayList<>();
    /** Every cursor handed out, for the app to close. */
    final List<Cursor> cursors = new ArrayList<>();

    static MediaStoreDouble install() {
        return Robolectric.setupContentProvider(MediaStoreDouble.class, "media");
    }

    /**
     * Returns the same file so a caller can add and keep it in one expression.
     */
    File add(File file, String title) {
        (file.getName().endsWith(".mp4") ? video : audio).add(new String[]{file.getPath(), title});
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String[]> rows = uri.getPathSegments().contains("video") ? video : audio;
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns._ID});
        for (int i = 0; i < rows.size(); i++) {
            // The selection text is ignored and only args[0] is compared with the id. Example:
            // args {"2"} on three audio rows returns just the second file, with _ID 2; null args
            // return every row.
            if (args == null || args[0].equals(String.valueOf(i + 1))) cursor.addRow(new Object[]{rows.get(i)[0], rows.get(i)[1], i + 1});
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
