/*
 * Resolves a URI in stages. file: URIs give their path, and any scheme other than content: gives
 * null. External-storage document ids map onto the primary storage root, media-provider ids are
 * looked up by _ID in the matching MediaStore table, and any other content URI is queried for its
 * DATA column. Every query goes through getDataColumn, which closes its cursor and turns any
 * failure into null.
 */
package com.pelvevex.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a file:, document or content: URI into a file path. A content: URI that no data column
 * resolves gives its own path, which callers map under the storage or check for a file; other
 * URIs that name no file give null.
 */
public class RealPathUtils {

    public static String getRealPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        // Document URIs, including those built from a picked folder tree, carry "type:rest" ids.
        String docId = getDocumentId(uri);
        if (docId != null) {
            // The limit of 2 keeps later colons in the path: "primary:Music/a:b.mp3" gives type
            // "primary" and rest "Music/a:b.mp3". An id with no colon gives rest "".
            String[] split = docId.split(":", 2);
            String rest = split.length > 1 ? split[1] : "";
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    String root = Environment.getExternalStorageDirectory().getPath();
                    // "primary:" gives the storage root itself, and "primary:Music" gives the root
                    // plus "/Music".
                    return rest.isEmpty() ? root : root + "/" + rest;
                }
                // Any volume id other than primary gives null rather than a guessed path.
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri;
                switch (split[0]) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                // Here rest is the media row's id: "audio:42" queries the audio table with _ID =
                // 42.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{rest});
            }
        }
        // This is reached for content URIs that are not documents and for document URIs of other
        // authorities. When no DATA column resolves, the URI's own path is returned, such as
        // "/external_files/Movies/clip.mp4".
        String path = getDataColumn(context, uri, null, null);
        return path != null ? path : uri.getPath();
    }

    /**
     * The document id of a ".../document/ID" or ".../tree/ID/document/ID" URI, otherwise null.
     */
    private static String getDocumentId(Uri uri) {
        try {
            return DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path and accepts a null cursor. index is
        // -1 when the provider does not return the DATA column. Any query failure, such as a
        // SecurityException, is logged and gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
