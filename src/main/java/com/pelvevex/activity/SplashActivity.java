/*
 * Acts as the launch screen, checking storage and microphone permissions and continuing to the
 * main page only once all of them are granted. There are two paths into replaceActivity: onCreate,
 * when nothing is missing, and onRequestPermissionsResult, when the user grants every requested
 * permission. replaceActivity seeds first-launch preferences, prunes stale temp files, clears
 * Glide's disk cache off the main thread, opens the main page and finishes this activity.
 */
package com.pelvevex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.util.ReplaceTo;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code shared by the permission request and its result callback, so the callback can
     * tell this request's answer apart from others.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;

    private static final int DELETE_FILE_TIME = 259200000;// 72 hours

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash_page);
        } catch (Exception e) {
        }

        // When something is missing, checkPermissions shows a dialog and returns false, and
        // navigation resumes later in onRequestPermissionsResult.
        if (checkPermissions()) {
            replaceActivity();
        }
    }

    public void replaceActivity() {
        // The defaults below are written only on the first launch, because the flag is cleared
        // straight away.
        if (Utils.getFirstTimeLauch(getApplicationContext())) {
            Utils.setFirstTimeLauch(getApplicationContext(), false);
            //save to SharePreference
            Utils.setBooleanPreferences(getApplicationContext(), "PLAY_AUDIO", true);
            Utils.setBooleanPreferences(getApplicationContext(), "PLAY_VIDEO", true);
            Utils.setBooleanPreferences(getApplicationContext(), "PLAY_PROCESSED_FILE", true);
            Utils.setIntPreferences(getApplicationContext(), "REPEAT", 1);
        }

        deleteTempFile();

        ReplaceTo.MainPage(this, false);

        // Finishing removes the splash from the back stack, so Back on the main page does not
        // return here.
        finish();
    }

    private void deleteTempFile() {
        File path = new File(FileUtils.getTempFolder(getApplicationContext()));
        File[] files = path.listFiles();
        // listFiles returns null when the temp folder does not exist or is not a directory, so
        // there is nothing to prune.
        if (null != files) {
            for (File file : files) {
                // A file last modified 80 hours ago gives a difference of 288,000,000 ms, which is
                // more than 259,200,000, so it is deleted. A file that is 24 hours old is kept.
                if ((System.currentTimeMillis() - file.lastModified()) > DELETE_FILE_TIME) {
                    FileUtils.deleteFiles(file);
                }
            }
        }
        // Glide's clearDiskCache must not run on the main thread, so it gets its own thread and
        // finishes after the activity moves on.
        new Thread(() -> Glide.get(SplashActivity.this).clearDiskCache()).start();
    }

    private boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermission = new ArrayList<>();

        // WRITE_EXTERNAL_STORAGE is only requested up to API 29 (Q). Newer versions never ask for
        // it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        listPermission.add(Manifest.permission.RECORD_AUDIO);

        for (String permission : listPermission) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (listPermissionsNeeded.isEmpty()) {
            return true;
        } else {
            // The dialog cannot be dismissed by tapping outside it, so OK is the only way to
            // trigger the system permission request.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("You need to allow permissions to be able to use the app:");
            builder.setMessage(
                    "1. Record Audio Permission\n" +
                            "Allows this app to show the audio chart to waveform graphics, " +
                            "record and change your voice by microphone.\n\n" +
                            "2. External Storage Permission\n" +
                            "Detect and process audio files and save to external storage (SD Card).")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(SplashActivity.this,
                                    listPermissionsNeeded.toArray(new String[0]),
                                    MULTIPLE_PERMISSIONS);
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
        // Also reached after the dialog is shown, so the caller waits for the permission result
        // instead of navigating.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MULTIPLE_PERMISSIONS) {
            // If request is cancelled, the result arrays are empty.
            boolean allGranted = grantResults.length > 0;
            // Each result is ANDed in, so a single denial makes allGranted false.
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                // Every requested permission must be granted before continuing to the main page.
                replaceActivity();
            } else {
                // On denial the activity stays on the splash screen, and no new request is made
                // from here.
                Toast.makeText(getApplicationContext(), "Please allow all permissions", Toast.LENGTH_LONG).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
