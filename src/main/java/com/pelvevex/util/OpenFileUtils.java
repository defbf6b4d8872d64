/*
 * Builds ACTION_VIEW, ACTION_SEND and ACTION_SEND_MULTIPLE intents for files on disk, each wrapped
 * in a system chooser. All content URIs come from one FileProvider helper, and read access to them
 * is granted to the receiving app. A separate helper requests one runtime permission only when it
 * is not already held. A path must lie under a directory exposed by the provider's configuration,
 * or getUriForFile throws IllegalArgumentException and no chooser opens.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Opens and shares files with other apps through the app's FileProvider
 * (authority: package name + ".provider"), and asks for permissions.
 */
public class OpenFileUtils {

    private static Uri getUri(Activity activity, String path) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
    }

    /**
     * The MIME type guessed from the extension, or any type when it is unknown.
     */
    private static String getMimeType(String path) {
        String type = null;
        // The last dot is used, so "a.tar.gz" looks up "gz". The extension is lowercased before
        // lookup, so "CLIP.MP4" gives video/mp4. A dot only in a folder name, as in "dir.x/file",
        // yields "x/file", which has no type and falls back to any type.
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.US));
        }
        return type != null ? type : "*/*";
    }

    public static void openWith(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity, path), getMimeType(path));
        // Without this flag the chosen app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Open with"));
    }

    public static void share(Activity activity, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void shareMulti(Activity activity, ArrayList<String> paths, String type) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(getUri(activity, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        // Every URI goes in one extra under the single type given, so the type must cover all the
        // files in the list.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void checkPermissions(Activity activity, String permission, int requestCode) {
        // The user's answer arrives in the activity's onRequestPermissionsResult with this
        // requestCode. Nothing is requested, and no callback comes, when the permission is already
        // held.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
