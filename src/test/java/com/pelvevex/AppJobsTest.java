/*
 * Runs whole user journeys through the app under Robolectric: the splash permission flow and
 * temp-file cleanup, files handed over by other apps, the order in which back unwinds the main
 * screen, the rating prompt, the drawer's store links, and ad slots that get no fill. Local
 * helpers read the app's shared preferences store, the shown path label and the next started
 * intent, and they answer permission requests the way the system would. Each test checks only
 * outward effects: views, toasts, stored preferences, files on disk and started intents.
 */
package com.pelvevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.SplashActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.voice.changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class AppJobsTest extends AppTest {
    /**
     * One hour in milliseconds, used to age temp files to either side of the cleanup cut-off.
     */
    private static final long HOUR = 3600_000L;

    /**
     * The folder under external storage where the test expects the sample file and new recordings.
     */
    private File saveDir() {
        return new File(Environment.getExternalStorageDirectory(), "VoiceChanger9x");
    }

    /**
     * Opens the same store Utils uses, named after the package with mode 0, so the test reads
     * exactly what the app wrote.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    /**
     * Gives the text of the main screen's path label. Tests check it with endsWith, so only its
     * end has to be the file path.
     */
    private String shownPath(Activity main) {
        return ((TextView) main.findViewById(R.id.tvpath)).getText().toString();
    }

    /**
     * Compares constant states, because getDrawable returns a new Drawable object each time; equal
     * states mean the same resource.
     */
    private boolean shows(ImageView view, int drawable) {
        return view.getDrawable().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    /**
     * Returns the next intent the app started, or null. Each call consumes one intent, which is
     * why some steps call it only to discard the permission-request intent.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The user answers the system's permission request, allowing the first {@code allowed} permissions. */
    private void answerPermissions(SplashActivity splash, int allowed) {
        // Also grants the allowed permissions in the shadow application, so later permission
        // checks agree with the results passed in. An allowed count of 0 denies all of them, and
        // Integer.MAX_VALUE allows all.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = i < allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (i < allowed) shadowOf(app).grantPermissions(request.requestedPermissions[i]);
        }
        // Calls the activity's callback directly, as the system would after its dialog, then idles
        // so the reaction runs before the test asserts.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void startAsksPermissionsCleansTempAndOpensMainOnTheSample() throws Exception {
        // The temp folder is a sibling of the external cache directory, inside the app's external
        // files root.
        File temp = new File(app.getExternalCacheDir().getParent(), "temp");
        temp.mkdirs();
        File old = new File(temp, "old.aac"), recent = new File(temp, "recent.aac");
        for (File f : new File[]{old, recent}) Files.write(f.toPath(), new byte[]{1, 2, 3});
        // These two files sit on either side of the cleanup cut-off: 73 hours old, which must go,
        // and 71 hours old, which must stay.
        old.setLastModified(System.currentTimeMillis() - 73 * HOUR);
        recent.setLastModified(System.currentTimeMillis() - 71 * HOUR);

        SplashActivity splash = launch(launcherIntent());
        // The splash first shows an explanation dialog, and its positive button leads to the
        // system request.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The permission request shows up as a started activity with this action, and it must
        // cover both storage and microphone.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .containsAll(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)));
        // Denying everything shows a toast, starts nothing and leaves the temp files untouched, so
        // cleanup waits for full permission.
        answerPermissions(splash, 0);
        assertEquals("Please allow all permissions", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertTrue(old.exists());
        // Allowing storage but not the microphone is not enough either.
        ShadowToast.reset();
        answerPermissions(splash, 1);
        assertEquals("Please allow all permissions", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Next start: the user allows.
        splash = launch(launcherIntent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second launch repeats the dialog step before the user allows.
        idle();
        // This discards the permission-request intent so it is not taken for the next screen
        // later.
        nextStarted();
        // Allowing everything finishes the splash, deletes only the file past the cut-off, and
        // stores the three play flags and repeat mode 1.
        answerPermissions(splash, Integer.MAX_VALUE);
        assertTrue(splash.isFinishing());
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(prefs().getBoolean("PLAY_AUDIO", false) && prefs().getBoolean("PLAY_VIDEO", false)
                && prefs().getBoolean("PLAY_PROCESSED_FILE", false));
        assertEquals(1, prefs().getInt("REPEAT", 0));

        // The main screen opens on a sample file written into the save folder, and its path is
        // stored under PATH.
        MainActivity main = follow(splash);
        File sample = new File(saveDir(), "recorded.wav");
        assertEquals(176444, sample.length());
        assertEquals(sample.getPath(), prefs().getString("PATH", ""));
        assertTrue(shownPath(main).endsWith(sample.getPath()));
        RecyclerView voices = main.findViewById(R.id.lvAMSearch);
        // The voice grid fills asynchronously, so the test waits for its adapter before counting
        // the items.
        waitFor("voice grid", 5000, () -> voices.getAdapter() != null);
        assertEquals(55, voices.getAdapter().getItemCount());
        RecyclerView songs = main.findViewById(R.id.rvSongList);
        assertTrue(songs.getAdapter().getItemCount() > 0);

        // Defaults are written once: a later start keeps the user's repeat mode.
        main.findViewById(R.id.imgRepeat).performClick();
        // The tap on repeat moves the stored mode from 1 to 2, and the launch that follows must
        // not reset it to the default.
        assertEquals(2, prefs().getInt("REPEAT", 0));
        follow(launch(launcherIntent()));
        assertEquals(2, prefs().getInt("REPEAT", 0));
    }

    @Test
    public void fileFromAnotherAppOpensMainOnItAndIsRememberedAfterRestart() {
        grantPermissions();
        File song = makeMedia(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), 2);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg");
        // Resolving through the package manager checks that the manifest routes a viewed audio
        // file to MainActivity.
        view.setComponent(view.resolveActivity(app.getPackageManager()));
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());
        MainActivity main = launch(view);
        assertTrue(shownPath(main).endsWith(song.getPath()));
        main.findViewById(R.id.imgPlay).performClick();
        SeekBar progress = main.findViewById(R.id.sbMain);
        // Progress above 0 proves the opened file actually plays, not only that its path is shown.
        waitFor("playing the opened file", 10000, () -> progress.getProgress() > 0);

        // A file manager's own link, whose provider has no data column, is mapped under the storage.
        File video = makeMedia(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 2);
        // The player shadow needs media info registered under the plain file path the app ends up
        // with, here 2000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent link = new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.parse("content://com.example.files.provider/external_files/Movies/clip.mp4"), "video/mp4");
        // The test provider authority resolves no DATA column, so the app maps the URI's path
        // under external storage.
        MainActivity linked = launch(link.setComponent(link.resolveActivity(app.getPackageManager())));
        assertTrue(shownPath(linked).endsWith(video.getPath()));
        linked.findViewById(R.id.imgPlay).performClick();
        SeekBar linkedProgress = linked.findViewById(R.id.sbMain);
        waitFor("playing the linked video", 20000, () -> linkedProgress.getProgress() > 0);

        // A share carries the file in EXTRA_STREAM as an external-storage document URI, and
        // "primary:Music/tone.mp3" must resolve to the same song.
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Music/tone.mp3"));
        send.setComponent(send.resolveActivity(app.getPackageManager()));
        main = launch(send);
        assertTrue(shownPath(main).endsWith(song.getPath()));

        // A file that is gone keeps the last one.
        main = launch(new Intent(view).setDataAndType(Uri.fromFile(new File(song.getParent(), "gone.mp3")), "audio/mpeg"));
        // The missing file is rejected, and the label still ends with the previous song's path.
        assertTrue(shownPath(main).endsWith(song.getPath()));

        // A new process started from the launcher plays the last file again.
        newProcess();
        // The launcher intent names no file, so the path shown must come from what the app stored
        // earlier.
        main = startApp();
        assertTrue(shownPath(main).endsWith(song.getPath()));
    }

    private void openDrawer(MainActivity main, DrawerLayout drawer) {
        main.findViewById(R.id.imgAMFav).performClick();
        waitFor("drawer open", 5000, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    @Test
    public void backClosesDrawerSearchFullScreenRecordingPlaybackThenAsksTwiceToExit() {
        grantPermissions();
        File video = makeMedia(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3);
        // The video gets a 3000 ms length for the player shadow, and the recording path gets 1000
        // ms duration metadata for the retriever shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // This metadata is registered before any recording exists, so it is already in place when
        // the new recording is read later.
        ShadowMediaMetadataRetriever.addMetadata(new File(saveDir(), "recorded.wav").getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        MainActivity main = launch(open.setComponent(open.resolveActivity(app.getPackageManager())));
        main.findViewById(R.id.imgPlay).performClick();
        View small = main.findViewById(R.id.flVideoPlayer), full = main.findViewById(R.id.flVideoPlayerFull);
        // A playing video appears in the small player frame first.
        waitFor("video in the small player", 20000, () -> small.getVisibility() == View.VISIBLE);

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Back is checked in a fixed order: drawer, search field, full-screen video, recording,
        // playback, and then the exit prompt. Each press must undo only the topmost state.
        openDrawer(main, drawer);
        main.onBackPressed();
        // computeScroll is called inside the poll so the drawer's settle animation can advance and
        // report its state.
        waitFor("drawer closed", 5000, () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });

        View search = main.findViewById(R.id.etSearch);
        // The search icon shows the search field, and back hides it again without closing anything
        // else.
        main.findViewById(R.id.imgSearch).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, search.getVisibility());

        // Full screen shows the large frame, and back returns the video to the small frame.
        main.findViewById(R.id.imgFullScreen).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, small.getVisibility());

        TextView record = main.findViewById(R.id.tvRecord);
        main.findViewById(R.id.rlRecord).performClick();
        // Picking the single-mic option in the record dialog starts recording, and the label
        // switches to its stop text.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlSingMic).performClick();
        assertEquals("OFF REC.", record.getText().toString());
        // Recording for a second of looper time lets the file grow past 44 bytes.
        runFor(1000);
        // Back stops the recording, shows the turn-off toast and restores the label.
        main.onBackPressed();
        assertEquals("RECORD", record.getText().toString());
        assertEquals("TURN OFF", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(saveDir(), "recorded.wav").length() > 44);

        // The new recording plays; back stops it.
        ImageView play = main.findViewById(R.id.imgPlay);
        // The finished recording starts playing without a tap on play, which the wait below relies
        // on.
        SeekBar progress = main.findViewById(R.id.sbMain);
        waitFor("recording playing", 10000, () -> progress.getProgress() > 0);
        // Back during playback stops it: the button shows play again, progress returns to 0 and
        // the activity stays open.
        main.onBackPressed();
        assertTrue(shows(play, R.drawable.ic_play));
        runFor(500);
        assertEquals(0, progress.getProgress());
        assertFalse(main.isFinishing());

        // With nothing left to close, the first back shows the exit toast and the second finishes
        // the activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Each pause and resume pair runs on the main thread, as lifecycle calls must, followed by
     * idle so posted work runs. The rating prompt reacts to these resumes.
     */
    private void resume(Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            });
            idle();
        }
    }

    /**
     * Sets the stars and taps OK, checking that the dialog was showing before and closed after. It
     * returns the dialog so callers can compare dialog objects.
     */
    private Dialog rate(MainActivity main, float stars) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((RatingBar) dialog.findViewById(R.id.rtMain)).setRating(stars);
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void ratingAfterEnoughResumesSendsFeedbackMail() {
        MainActivity main = startApp();
        // Six resumes after start show no prompt, and the seventh one does.
        resume(main, 6);
        assertNull(ShadowDialog.getLatestDialog());
        resume(main, 1);
        // With zero stars the OK button reads as cancel, and nothing is started.
        Dialog dialog = rate(main, 0);
        assertEquals(main.getString(R.string.cancel), ((Button) dialog.findViewById(R.id.btnOK)).getText().toString());
        assertNull(nextStarted());

        // Zero stars asked again three resumes later.
        resume(main, 3);
        // Three resumes later a new dialog object is shown, not the old one again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // Four stars opens a chooser around an ACTION_SENDTO mail intent with the feedback
        // subject, not the store.
        rate(main, 4);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals(main.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // After a rating above zero the prompt never returns: ten more resumes leave the latest
        // dialog unchanged.
        Dialog last = ShadowDialog.getLatestDialog();
        resume(main, 10);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingFiveStarsOpensTheStorePage() {
        MainActivity main = startApp();
        // Five stars on the seventh resume opens the app's own store page instead of mail.
        resume(main, 7);
        rate(main, 5);
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void drawerLinksOpenTheStorePageOfEachApp() {
        MainActivity main = startApp();
        NavigationView nav = main.findViewById(R.id.nav_view);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Menu items and store package names are matched by index, so the two arrays must stay in
        // the same order.
        int[] items = {R.id.mnVideoPlayer, R.id.mnMusicPlayer, R.id.mnSingKaraoke, R.id.mnFileManager};
        String[] apps = {"com.pelvevex.congancand", "com.pelvevex.thethaobongda", "com.pelvevex.karaokefull", "com.pelvevex.explorer"};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened on every round because choosing an item closes it, which the
            // wait at the end of the round checks.
            openDrawer(main, drawer);
            // performIdentifierAction returns true only when the menu handled the item.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            idle();
            Intent store = nextStarted();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + apps[i], store.getDataString());
            waitFor("drawer closed", 5000, () -> {
                drawer.computeScroll();
                return !drawer.isDrawerOpen(GravityCompat.START);
            });
        }
    }

    @Test
    public void adsAreRequestedGetNoFillAndTheirSlotsStayHidden() {
        MainActivity main = startApp();
        // Half a second lets the ad requests come back empty: the card slot stays gone, and the
        // banner's AdView has no children and no height.
        runFor(500);
        assertEquals(View.GONE, main.findViewById(R.id.cvMain).getVisibility());
        FrameLayout banner = main.findViewById(R.id.fmBanner);
        AdView adView = (AdView) banner.getChildAt(0);
        assertEquals(0, adView.getChildCount());
        assertEquals(0, banner.getHeight());

        // The video page asks for an interstitial; no fill leaves nothing to show on leaving.
        File song = makeMedia(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), 2);
        // The event array is type, path and folder name. Sending it through the shared listener
        // must start VideoActivity.
        InterfaceUtils.sendEvent(new String[]{"PLAY_VIDEO_SONG", song.getPath(), "Music"});
        Intent page = nextStarted();
        assertEquals(VideoActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, page).create();
        // The interstitial state is 1 right after create, and it drops to 0 once the page has
        // resumed and idled, with the card slot still hidden.
        assertEquals(1, InterstitialUtils.adFullState);
        video.start().resume().visible();
        idle();
        assertEquals(0, InterstitialUtils.adFullState);
        assertEquals(View.GONE, video.get().findViewById(R.id.cvMain).getVisibility());
        video.pause().stop().destroy();
        idle();
        // Leaving the page starts nothing, so no interstitial was shown.
        assertNull(nextStarted());

        // Leaving the main page asks for an app-open ad; with no fill the next main page shows none.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            // Pausing and then destroying on the main thread reproduces leaving the main page.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        });
        idle();
        // A fresh launch through the splash: its banner is visible but has no height, and the card
        // stays hidden, so no app-open ad covered the page.
        MainActivity again = follow(launch(launcherIntent()));
        runFor(500);
        FrameLayout banner2 = again.findViewById(R.id.fmBanner);
        assertEquals(View.VISIBLE, banner2.getVisibility());
        assertEquals(0, banner2.getHeight());
        assertEquals(View.GONE, again.findViewById(R.id.cvMain).getVisibility());
    }
}
