/*
 * Turns media files into SongModel items and fills the Database catalogue from the device's
 * MediaStore. insertSongs drives the scan: getMediaPath queries audio or video entries and encodes
 * each usable file as a "!@@!"-separated record, which Database.insertSong then splits and stores.
 * getItemFromFile builds an item from a file's own metadata, and getItemsFromCursor builds one
 * from a TABLE_FILE row; Database uses both when listing.
 */
package com.pelvevex.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.RealPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ProcessData {

    /**
     * Returns null when the file is missing, its metadata can't be read, its duration exceeds
     * LIMIT_SONG_SIZE, or its size exceeds LIMIT_SONG_FILE_SIZE. mTime is set before those checks
     * but is discarded with the item.
     */
    public static SongModel getItemFromFile(File file) {

        if (!file.exists()) {
            return null;
        }
        SongModel item = new SongModel();
        item.mDir = file.getPath();

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(item.mDir);
            item.mName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            item.mArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (item.mArtist == null) {
                item.mArtist = "Unknown";
            }
            // A file with no duration tag is treated as 0, so it passes the length limit.
            if (duration == null) {
                duration = "0";
            }
            item.mTime = Utils.getInt(duration);
            if (Long.parseLong(duration) > KeyUtils.LIMIT_SONG_SIZE) {
                return null;
            }
            if (file.length() > KeyUtils.LIMIT_SONG_FILE_SIZE) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so the retriever is always
            // released.
            Utils.release(mediaMetadataRetriever);
        }

        // With no title tag, the file name, extension included, is used instead.
        if (item.mName == null) {
            item.mName = file.getName();
        }

        // Files in SAVE_FILE_PATH get the same fixed color that insertSong gives RECORD_FILE_PATH
        // files; all others get a random palette entry.
        if (item.mDir.startsWith(KeyUtils.SAVE_FILE_PATH)) {
            item.mColor = "#610782";
        } else {
            Random r = new Random();
            item.mColor = KeyUtils.Color_Bar[r.nextInt(KeyUtils.Color_Bar.length)];
        }
        item.mType = getType(file.getName());
        return item;
    }

    /**
     * Compares the upper-cased file name against the suffix lists, music first, so a suffix found
     * in both lists yields Music. An entry holding lower-case letters can never match, and
     * anything unmatched is None.
     */
    private static String getType(String path) {
        for (int i = 0; i < KeyUtils.MUSIC_TYPE.length; i++) {
            if (path.toUpperCase().endsWith(KeyUtils.MUSIC_TYPE[i])) {
                return "Music";
            }
        }
        for (int i = 0; i < KeyUtils.VIDEO_TYPE.length; i++) {
            if (path.toUpperCase().endsWith(KeyUtils.VIDEO_TYPE[i])) {
                return "Videos";
            }
        }
        return "None";
    }

    /**
     * Reads the video table unless type is Music, and returns a
     * path!@@!name!@@!image!@@!type!@@!lastModified record for each file that exists and is not
     * under external storage's Android folder. A row that throws is printed and skipped, and a
     * SecurityException ends the scan with the records gathered so far.
     */
    private static ArrayList<String> getMediaPath(Context context, String type) {
        ArrayList<String> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri songUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (type.equals("Music")) {
            songUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        try {
            String pathAndroid = Environment.getExternalStorageDirectory() + "/Android";
            Cursor songCursor = contentResolver.query(songUri, null, null, null, null);
            if (songCursor != null && songCursor.moveToFirst()) {
                do {
                    try {
                        int songLocation = songCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);
                        String path = songCursor.getString(songLocation);
                        File f = new File(path);
                        String name = f.getName();
                        int nameIndex = songCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                        // The title column, when present, overrides the file name; a null title is
                        // replaced by the file name further down.
                        if (nameIndex > 0) {
                            name = songCursor.getString(nameIndex);
                        }
                        String imagePath = path;
                        int ind = songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                        // Rows with an album id get that album's art content URI as their image;
                        // otherwise the image stays the file path.
                        if (ind > 0) {
                            long id = songCursor.getLong(ind);
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, id);
                            imagePath = albumArtUri.toString();
                        }

                        // A DATA value that is not a real file path is resolved through
                        // RealPathUtils. If that gives null, f keeps the old path and the exists
                        // check drops the row.
                        if (!f.exists()) {
                            path = RealPathUtils.getRealPath(context, Uri.parse(path));
                            if (path != null) f = new File(path);
                        }
                        if (f.exists()) {
                            if (name == null) {
                                name = f.getName();
                            }
                            if (!path.startsWith(pathAndroid)) {
                                list.add(path + "!@@!" + name + "!@@!" + imagePath + "!@@!" + type + "!@@!" + f.lastModified());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (songCursor.moveToNext());
            }
            if (songCursor != null) songCursor.close();
        } catch (SecurityException e) {
            e.fillInStackTrace();
        }

        return list;
    }

    /**
     * Collects music records before video ones and inserts them one by one. insertSong skips paths
     * already catalogued, so repeated runs only add new files. The database must already be open.
     */
    public static void insertSongs(Database database) {
        boolean videoPrefs = Utils.getBooleanPreferences(database.mContext, "PLAY_VIDEO");
        boolean audioPrefs = Utils.getBooleanPreferences(database.mContext, "PLAY_AUDIO");

        ArrayList<String> list = new ArrayList<>();
        if (audioPrefs) {
            list.addAll(getMediaPath(database.mContext, "Music"));
        }
        if (videoPrefs) {
            list.addAll(getMediaPath(database.mContext, "Videos"));
        }
        for (int i = 0; i < list.size(); i++) {
            database.insertSong(list.get(i));
        }
    }

    /**
     * Relies on the TABLE_FILE column order 0 PATH, 1 NAME, 2 TYPE, 3 COLOR; TIME is not read.
     */
    public static SongModel getItemsFromCursor(Cursor cursor) {
        SongModel song = new SongModel();
        song.mDir = cursor.getString(0);
        song.mName = cursor.getString(1);
        song.mType = cursor.getString(2);
        song.mColor = cursor.getString(3);
        return song;
    }

}
