/*
 * Runs the app on Robolectric as if a user started it from the launcher, then records what ends up
 * on screen. start resolves the package's LAUNCHER activity and builds it through launch. If a
 * dialog is showing, it presses that dialog's positive button, grants every permission the
 * activity last requested and delivers the result. It then follows the next activity that was
 * started, or a VIEW intent for the file named by the start.file property. Finally it advances the
 * main looper, draws the shown activity's decor view into target/screenshot.png and prints the
 * activity's class.
 */
package com.pelvevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (see README): Robolectric as the app's host. It launches the manifest's
 * LAUNCHER activity, taps Allow on the permission request, follows the activity it starts (or
 * opens -Dstart.file through a VIEW intent), runs the main looper, saves target/screenshot.png and
 * prints which activity shows. Host work only: the app's own code does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The package name limits the launcher query to this app's own activities.
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match only; the manifest must declare at least one LAUNCHER activity, or
        // get(0) throws.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        // An explicit component is set because launch loads the activity class by the component's
        // class name.
        Activity splash = launch(launcher.setClassName(info.packageName, info.name));

        // The user taps OK on the app's explanation and Allow on the system's request.
        AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only a dialog that is still showing is answered; with none, or with one already
        // dismissed, the flow goes straight to whatever the splash activity started.
        if (explanation != null && explanation.isShowing()) {
            explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the click's posted work first makes sure the permission request it triggers
            // is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            // Robolectric does not answer permission requests itself: granting marks the
            // permissions as held, and the callback below is invoked by hand.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The request code and names are passed back unchanged, with PERMISSION_GRANTED for
            // each name, so the activity recognises the answer as its own request.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }

        // Reads the one intent the splash activity queued; null means it started nothing and it
        // stays the shown activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The empty default means no file was given.
        String file = System.getProperty("start.file", "");
        if (!file.isEmpty()) {
            // Another app hands the file over, as a file manager would.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(file)).toString()));
            // The type is looked up from the extension in the file's URI. The data URI uses the
            // absolute path, so a relative start.file resolves against the working directory.
            next = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), type);
            // Resolving picks the app activity whose filter accepts this action and type, because
            // launch needs a component set.
            next.setComponent(next.resolveActivity(app.getPackageManager()));
        }
        // With nothing started and no file, the splash activity itself is what gets captured.
        Activity shown = next == null ? splash : launch(next);

        // Thirty rounds of 100 ms each give worker threads real time and give the looper the same
        // amount of virtual time, three seconds in all, so delayed posts and background results
        // are reached before drawing.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View screen = shown.getWindow().getDecorView();
        // The size is the decor view's size after setup's layout pass, at the configured
        // w411dp-h731dp portrait screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // This is a relative path: the target folder is taken from the working directory and must
        // already exist for the stream to open.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Shows when the activity has already called finish, even though it may still be what was
        // drawn.
        System.out.println("Showing: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The intent must carry an explicit component. setup drives the activity through its creation
     * lifecycle up to visible, and the live instance is returned.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
