/*
 * Sets up each job test as a fresh app process under Robolectric. newProcess clears the app's
 * static fields. startApp grants permissions, registers the bundled sample's duration, launches
 * the launcher activity and follows it to MainActivity. closeActivities waits for the AsyncTask
 * pool to drain, then destroys every activity that launch created. Time moves in two ways: idle
 * runs only what the main looper already has due, while runFor and waitFor sleep in real 10 ms
 * steps and advance the looper's clock by the same amount, so worker threads and external
 * processes get real time. makeMedia builds real files with the ffmpeg command line and registers
 * their duration with the metadata shadow.
 */
package com.pelvevex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.pelvevex.activity.MainActivity;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.util.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: each test is a fresh app process started from its launcher activity, on a
 * device whose user has granted the permissions. The device's part (clock, media metadata) is
 * played by Robolectric; everything else is the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The current test's application, assigned in newProcess before any launch; helpers reach its
     * shadow, package manager and preferences through it.
     */
    protected Application app;
    /**
     * Every controller that launch built, in launch order, so closeActivities can take each one
     * down; a launch that throws before the add leaves no entry.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        // Static state lives as long as the process: a new test is a new process.
        Global.mDB = null;
        Global.sList = null;
        Global.mMusicAva = null;
        InterfaceUtils.mListener = null;
    }

    @After
    public void closeActivities() {
        // A list scan still running would land in the next test's process.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A short run first lets work that the last test step queued reach the pool before the
        // pool is checked for idleness.
        runFor(300);
        // Both the active count and the queue must be empty; checking only getActiveCount would
        // pass while a queued scan waits to start.
        waitFor("background tasks", 20000, () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                // Activities that the test already destroyed are skipped, and the rest are taken
                // down through pause, stop and destroy, the order in which the platform ends an
                // activity.
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that already went away in the test
            }
        }
        // Runs what the destroy callbacks posted to the main looper, so it is not left for the
        // next test.
        idle();
    }

    /** The user has allowed every permission the app asks for. */
    protected void grantPermissions() {
        // startApp calls this before launching, so the app's first permission checks already see
        // these grants.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the launcher activity as the home screen does. */
    protected <T extends Activity> T launch(Intent intent) {
        try {
            // The class is read from the intent's component, so the intent must be explicit: an
            // implicit one has no component and fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives create, start, post-create, resume and visible, so the activity handed
            // back is already in the foreground.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            // Runs what setup queued on the main looper before the activity is returned.
            idle();
            // The cast is unchecked: a caller asking for the wrong activity type fails at its own
            // assignment, not inside launch.
            @SuppressWarnings("unchecked") T activity = (T) controller.get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity answering MAIN and LAUNCHER in this package is taken; if none is
        // declared, get(0) throws.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        // Setting the class makes the intent explicit, which launch needs in order to load the
        // activity class.
        return intent.setClassName(info.packageName, info.name);
    }

    /** Starts the app from its launcher icon with permissions granted and follows it to MainActivity. */
    protected MainActivity startApp() {
        grantPermissions();
        // The bundled 2 s sample that MainActivity copies into the save folder.
        ShadowMediaMetadataRetriever.addMetadata(new File(Environment.getExternalStorageDirectory(),
                "VoiceChanger9x/recorded.wav").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Activity splash = launch(launcherIntent());
        return follow(splash);
    }

    /** Starts the activity that the given one asked for. */
    protected <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each recorded start can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        return launch(next);
    }

    protected void idle() {
        // Runs only tasks already due on the paused main looper; it does not move the clock, so
        // delayed posts wait for runFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass for the app's threads, the native engine and ffmpeg, while the main looper runs. */
    protected void runFor(long millis) {
        // Wall-clock time bounds the loop, so runFor(300) blocks the test for at least 300 ms,
        // however much the looper has to run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each 10 ms of real sleep advances the looper's clock by 10 ms, keeping posted delays
            // in step with the app's real threads; runFor(300) is about 30 such steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs the app until the condition holds, failing after the timeout. */
    protected void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any waiting, so one that is already true returns at
        // once; between checks the app runs in 20 ms slices.
        while (!condition.getAsBoolean()) {
            // Only a false check past the deadline throws, so a condition that turns true in the
            // last slice still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            runFor(20);
        }
    }

    /**
     * Makes a real media file with ffmpeg (a tone, with a picture for video extensions) and tells
     * the device's metadata service its duration.
     */
    protected static File makeMedia(File file, double seconds) {
        // Parent folders are made first so that ffmpeg can write into a folder that does not exist
        // yet.
        file.getParentFile().mkdirs();
        String name = file.getName().toLowerCase();
        // The extension decides the kind, matched without case: .mp4, .mkv and .3gp also get a
        // picture stream, and every other name gets audio only.
        boolean video = name.endsWith(".mp4") || name.endsWith(".mkv") || name.endsWith(".3gp");
        // -y overwrites an existing file, and the lavfi sine source gives a 440 Hz tone exactly as
        // long as requested.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds));
        // -shortest ends the output with the shorter of the two streams, and yuv420p gives the
        // picture a widely decodable pixel format.
        if (video) cmd.addAll(List.of("-f", "lavfi", "-i", "color=c=blue:s=64x64:d=" + seconds, "-pix_fmt", "yuv420p", "-shortest"));
        cmd.add(file.getAbsolutePath());
        try {
            Process process = new ProcessBuilder(cmd).inheritIO().start();
            // A nonzero exit fails the test at once rather than leaving a bad file for the app to
            // meet.
            if (process.waitFor() != 0) throw new AssertionError("ffmpeg failed for " + file);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The duration is registered by path, in milliseconds and truncated: 1.5 s gives 1500. The
        // app's retriever reports this value, not the file's real length.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (seconds * 1000)));
        return file;
    }
}
