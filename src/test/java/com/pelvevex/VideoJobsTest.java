/*
 * Drives the app's video page, its background media service and the main page's video item on
 * Robolectric, checking what a user would see and hear. Each test seeds files through media, which
 * writes a real file, registers its duration with ShadowMediaPlayer and can list it in the
 * MediaStoreDouble installed before each test. Every MediaPlayer the app creates is collected in
 * players, so player() reads the newest one. The touch helpers share one running clock so that
 * successive events carry rising times. mediaSessionService swaps the system session service for
 * proxies that route transport controls back to the app and record the playback states it reports.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.notification.MediaPlayerService;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 13 (video page), 15 (notification and media buttons) and 20 (video in the main page). */
public class VideoJobsTest extends AppTest {
    /**
     * Replaced in device() before each test; media adds files to it only when they are listed.
     */
    private MediaStoreDouble store;
    /**
     * Filled in creation order by the create listener; a growing size shows that the app built a
     * new player rather than reusing one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /** The playback states the app's media session gave the system. */
    private final List<Integer> sessionStates = new ArrayList<>();
    /**
     * Set by openPage so that closePage can end its lifecycle after the test.
     */
    private ActivityController<VideoActivity> page;

    @Before
    public void device() {
        store = MediaStoreDouble.install();
        // Registered before the app starts, so every player the app makes is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void closePage() {
        // Only a page still alive is torn down; a test that destroyed its page itself leaves
        // nothing to do here.
        if (page != null && !page.get().isDestroyed()) page.pause().stop().destroy();
    }

    /** A real media file on the device, known to its media player (and media store when listed). */
    private File media(String path, int seconds, boolean listed) {
        // The file is placed under external storage, where the app looks for media.
        File f = makeMedia(new File(Environment.getExternalStorageDirectory(), path), seconds);
        // The duration is in ms with no preparation delay: 60 s gives 60000, so playback completes
        // once that much looper time has passed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        // An unlisted file can be found only through the app's own look at its folder.
        if (listed) store.add(f, f.getName());
        return f;
    }

    private File edited(String name, long age) {
        // Edited files sit in VoiceChanger9x, are unlisted, and all last 60 s.
        File f = media("VoiceChanger9x/" + name, 60, false);
        // The age in ms backdates the modification time; rows appear newest first, so with ages
        // 1000, 2000000 and 3000000 the order is a, b, c.
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /** Menu "List edit file": the Edited files dialog's rows. */
    private RecyclerView editedFiles(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnListEditFile, 0);
        // Lets the dialog show before it is looked up.
        idle();
        // Reads the latest dialog, so this must follow the menu action with no other dialog in
        // between.
        return ShadowDialog.getLatestDialog().findViewById(R.id.rvMain);
    }

    /** Starts the video page the app asked for; the device then creates its video surface. */
    private VideoActivity openPage() {
        // The app only queues the intent; the test builds the activity from it, and the class
        // check catches the app opening some other page.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) page.get().findViewById(R.id.videoView)).getFakeSurfaceHolder();
        // Robolectric's fake surface never calls back on its own. The callbacks are copied first
        // so that one callback can add or remove others while the list is being walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) callback.surfaceCreated(surface);
        idle();
        return page.get();
    }

    private MediaPlayer player() {
        // The newest player; this throws if the app has created none.
        return players.get(players.size() - 1);
    }

    private void assertPlaying(VideoActivity activity, String name) {
        assertEquals(name, ((TextView) activity.findViewById(R.id.tvTittle)).getText().toString());
        // The page plays SAVE_FILE_PATH plus the title, so the shown title and the player's source
        // must agree.
        assertEquals(DataSource.toDataSource(KeyUtils.SAVE_FILE_PATH + name), shadowOf(player()).getDataSource());
        assertEquals(STARTED, shadowOf(player()).getState());
    }

    private void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void playFor(long millis) {
        // Advances virtual time only; main-thread posts that fall due within the span run in
        // order.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void videoPagePlaysTheChosenItemOfTheList() {
        edited("a.mp4", 1000);
        edited("b.mp4", 2000000);
        edited("c.mp4", 3000000);
        MainActivity main = startApp();
        RecyclerView rows = editedFiles(main);
        // Row 1 is b.mp4 because rows run newest first.
        rows.getChildAt(1).performClick();
        VideoActivity video = openPage();
        assertPlaying(video, "b.mp4");

        click(video, R.id.imgPlay);
        assertEquals(PAUSED, shadowOf(player()).getState());
        click(video, R.id.imgPlay);
        assertEquals(STARTED, shadowOf(player()).getState());

        // At random (the default) next picks another item and previous comes back.
        click(video, R.id.imgNext);
        // The random pick is unknown, so the test only checks that it differs from b.mp4.
        String other = ((TextView) video.findViewById(R.id.tvTittle)).getText().toString();
        assertNotEquals("b.mp4", other);
        assertPlaying(video, other);
        // Previous goes back along the playing history rather than making a new random pick.
        click(video, R.id.imgPre);
        assertPlaying(video, "b.mp4");
        // In order, wrapping at both ends.
        click(video, R.id.imgRandom);
        // With random off, order is a, b, c: from b next gives c, next again wraps to a, and
        // previous from a wraps back to c.
        click(video, R.id.imgNext);
        assertPlaying(video, "c.mp4");
        click(video, R.id.imgNext);
        assertPlaying(video, "a.mp4");
        click(video, R.id.imgPre);
        assertPlaying(video, "c.mp4");

        // At the end: repeat one (the default) plays the item again, repeat all moves on.
        int made = players.size();
        // 61 s passes the 60 s length once, so completion fires; repeat one replays c.mp4 on a new
        // player, one more than before.
        playFor(61000);
        assertPlaying(video, "c.mp4");
        assertEquals(made + 1, players.size());
        click(video, R.id.imgRepeat);
        // After two presses the next completion moves on from c.mp4 to a.mp4, so the mode that
        // moves on is set.
        click(video, R.id.imgRepeat);
        playFor(61000);
        assertPlaying(video, "a.mp4");

        // Leaving keeps the position and the chosen orientation; the interstitial has no fill.
        playFor(5000);
        // The orientation requested after this toggle is the one that must survive leaving and
        // reopening the page.
        click(video, R.id.imgFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        click(video, R.id.imgBack);
        assertTrue(video.isFinishing());
        page.pause().stop().destroy();
        // No interstitial fills under test, so leaving starts no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        rows.getChildAt(0).performClick();
        video = openPage();
        assertPlaying(video, "a.mp4");
        // At least 5000 ms, because the 5 s played after a.mp4 started is restored on reopening.
        assertTrue(player().getCurrentPosition() >= 5000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
    }

    /**
     * The time base for all touch helpers; each event adds 50 ms so gesture detectors see rising
     * times.
     */
    private long clock = SystemClock.uptimeMillis();

    private void touch(View view, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(clock, clock, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        // Events 50 ms apart keep a down-up pair, and the two taps of a double tap, within tap
        // timing.
        clock += 50;
        // Work posted by a gesture runs once the finger lifts.
        if (action == MotionEvent.ACTION_UP) idle();
    }

    private void doubleTap(View view, float x) {
        // The 1 s gap first keeps this double tap from pairing with a tap from the previous call.
        clock += 1000;
        for (int i = 0; i < 2; i++) {
            // y stays fixed at 300; only x chooses the side of the screen.
            touch(view, MotionEvent.ACTION_DOWN, x, 300);
            touch(view, MotionEvent.ACTION_UP, x, 300);
        }
    }

    /**
     * to holds x, y pairs, and the finger lifts at the last pair; at least one pair is needed.
     */
    private void swipe(View view, float x, float y, float... to) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < to.length; i += 2) touch(view, MotionEvent.ACTION_MOVE, to[i], to[i + 1]);
        touch(view, MotionEvent.ACTION_UP, to[to.length - 2], to[to.length - 1]);
    }

    private String status(VideoActivity video) {
        return ((TextView) video.findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void videoPageGesturesAndControls() {
        edited("d.mp4", 0);
        MainActivity main = startApp();
        editedFiles(main).getChildAt(0).performClick();
        VideoActivity video = openPage();
        click(video, R.id.imgPlay);
        View screen = video.findViewById(R.id.rlClick);
        SeekBar bar = video.findViewById(R.id.sbMain);
        android.util.DisplayMetrics display = android.content.res.Resources.getSystem().getDisplayMetrics();
        // right lies 10 px past the middle of the display's longer side, so it lands on the right
        // half in either orientation; left lies near the left edge.
        float left = 10, right = Math.max(display.widthPixels, display.heightPixels) / 2f + 10;

        // Double taps on the right jump 15 s, then 20 s more; the first one back after that is 10 s.
        doubleTap(screen, right);
        // The first right double tap seeks 0 + 15000 ms, and the bar follows the player.
        assertEquals(15000, bar.getProgress());
        doubleTap(screen, right);
        // 15000 + 20000 = 35000; the forward label shows it as minutes and seconds.
        assertEquals(35000, player().getCurrentPosition());
        assertEquals("00:35", ((TextView) video.findViewById(R.id.tvForwardTime)).getText().toString());
        doubleTap(screen, left);
        // 35000 − 10000 = 25000, and the forward overlay hides again.
        assertEquals(25000, player().getCurrentPosition());
        assertEquals(View.GONE, video.findViewById(R.id.llForward).getVisibility());
        // A sideways drag seeks 70 ms a pixel once it passed 20 px: 40 px right is +2.8 s.
        swipe(screen, 100, 300, 130, 300, 140, 300);
        // 25000 + 2800 = 27800; the status shows hours, minutes and seconds, cut down to 27.
        assertEquals(27800, player().getCurrentPosition());
        assertEquals("00:00:27", status(video));
        // Upward drags on the right raise the volume, on the left the brightness, one step per 16 px.
        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A drag from 500 up to 450 on the right half is expected to raise the music volume by
        // exactly one.
        swipe(screen, right, 500, right, 470, right, 450);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("VOLUME\n" + (volume + 1), status(video));
        // The window has no level of its own yet: the first step starts from the screen's, 128 of 255 (15 of 30).
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        swipe(screen, left, 500, left, 470, left, 450);
        int bright = Utils.getIntPreferences(app, "BRIGHTNESS");
        // 15 from the screen setting plus one step gives 16.
        assertEquals(16, bright);
        // The longer drag, from 500 up to 420, adds two steps.
        swipe(screen, left, 500, left, 470, left, 450, left, 420);
        assertEquals(bright + 2, Utils.getIntPreferences(app, "BRIGHTNESS"));
        // A downward drag from 400 to 450 lowers the level by one step.
        swipe(screen, left, 400, left, 430, left, 450);
        assertEquals(bright + 1, Utils.getIntPreferences(app, "BRIGHTNESS"));
        // The window receives the level over 30; for example 17 / 30 ≈ 0.567.
        assertEquals((bright + 1) / 30f, video.getWindow().getAttributes().screenBrightness, 0.001f);
        // Dragging the seek bar seeks the player to it.
        float x = bar.getWidth() * 0.8f;
        // Down, move and up all happen at 80% of the bar's width, so the bar jumps there and the
        // player seeks to that progress.
        swipe(bar, x, 5, x, 5, x, 5);
        assertEquals(bar.getProgress(), player().getCurrentPosition());
        // More than 30 s of the 60 s clip, which shows the jump happened.
        assertTrue(bar.getProgress() > 30000);

        // Locked, the page ignores drags and back; the second lock button unlocks.
        click(video, R.id.imgLock);
        assertEquals(View.GONE, video.findViewById(R.id.rlController).getVisibility());
        int at = player().getCurrentPosition();
        // A 100 px sideways drag that would seek if the page were unlocked.
        swipe(screen, 100, 300, 130, 300, 200, 300);
        video.onBackPressed();
        // Back is swallowed while locked, and the position below stays unchanged.
        assertFalse(video.isFinishing());
        assertEquals(at, player().getCurrentPosition());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgLock2).getVisibility());
        click(video, R.id.imgLock2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.rlController).getVisibility());

        // The four fit modes in turn.
        for (String mode : new String[]{"STRETCH", "CROP", "100%", "FIT TO SCREEN"}) {
            // Each press steps to the next mode and shows its name in the status, in this fixed
            // order.
            click(video, R.id.imgScrop);
            assertEquals(mode, status(video));
        }
        // Cast: the device's cast settings, or a toast where there are none.
        click(video, R.id.imgCast);
        // No activity handles the cast action yet, so the app falls back to a toast.
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
        Intent cast = new Intent("android.settings.CAST_SETTINGS");
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "CastSettings";
        // Registering a resolver makes the action startable, so the second press opens it instead
        // of showing a toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(cast, settings);
        click(video, R.id.imgCast);
        assertEquals(cast.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * The body behind a binder proxy; it may throw, so reflective calls inside it need no
     * wrapping.
     */
    interface Answer {
        Object apply(Method method, Object[] args) throws Exception;
    }

    /** A device service's IPC interface answering through the given function (defaults otherwise). */
    @SuppressWarnings("unchecked")
    private static <T> T binder(Class<T> type, Answer answer) {
        // One Binder per proxy is returned from asBinder, so the framework can hold the interface
        // as an IBinder.
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, args) -> {
            switch (m.getName()) {
                case "asBinder": return binder;
                // Object methods are answered locally; equality is identity, so two proxies never
                // compare equal.
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return type.getSimpleName();
            }
            Object result = answer.apply(m, args);
            Class<?> t = m.getReturnType();
            // A null answer for a primitive return type would make the proxy throw, so the type's
            // zero value (0 or false) is returned instead, read from a fresh one-element array.
            return result != null || !t.isPrimitive() || t == void.class ? result : Array.get(Array.newInstance(t, 1), 0);
        });
    }

    /**
     * The device's media session service, which Robolectric leaves inert: a session controller's
     * transport controls reach the session's callback, as the system routes them.
     */
    private void mediaSessionService() {
        // This replaces the service inside the MediaSessionManager the app obtains, so it must run
        // before the app creates its session.
        ReflectionHelpers.setField(app.getSystemService(MediaSessionManager.class), "mService", binder(ISessionManager.class, (m, args) -> {
            // Every other call on the manager gets a default answer.
            if (!m.getName().equals("createSession")) return null;
            // args[1] is the callback registered with the new session; the controller's calls are
            // turned into calls on it.
            Object callback = args[1];
            ISessionController controller = binder(ISessionController.class, (c, a) -> {
                String name = c.getName();
                // For example, play becomes onPlay on the callback, given the caller's first
                // argument and zero for both ints.
                if (List.of("play", "pause", "stop", "next", "previous").contains(name))
                    callback.getClass().getMethod("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1), String.class, int.class, int.class)
                            .invoke(callback, a[0], 0, 0);
                return null;
            });
            return binder(ISession.class, (s, a) -> {
                // Every state the session reports is kept in order; the tests read the last one.
                if (s.getName().equals("setPlaybackState")) sessionStates.add(((PlaybackState) a[0]).getState());
                // getController returns the single controller built for this session.
                return s.getName().equals("getController") ? controller : null;
            });
        }));
    }

    private int playIcon(MainActivity main) {
        // Reports which drawable resource the play button shows: ic_play while paused, ic_pause
        // while playing.
        return shadowOf(((ImageView) main.findViewById(R.id.imgPlay)).getDrawable()).getCreatedFromResId();
    }

    private String path() {
        // The PATH preference holds the file the player is on.
        return Utils.getStringPreferences(app, "PATH");
    }

    private Intent nextServiceStart() {
        Intent[] started = new Intent[1];
        // Polls until the app starts a service; the one-element array carries the intent out of
        // the lambda.
        waitFor("a service start", 10000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    private void headset(int presses) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        // Each press is a separate broadcast of the same key-up event; the app tells one, two or
        // three quick presses apart.
        for (int i = 0; i < presses; i++) app.sendBroadcast(button);
    }

    @Test
    public void notificationAndHeadsetButtonsDriveThePlayer() {
        // This must come before startApp so that the session the app creates goes through the
        // proxies.
        mediaSessionService();
        String a = media("Music/a.mp3", 20, true).getPath(), b = media("Music/b.mp3", 20, true).getPath();
        MainActivity main = startApp();
        TextView count = main.findViewById(R.id.tvCountSongs);
        // The count reads 2 songs only after the app has scanned the media store.
        waitFor("the media scan", 10000, () -> count.getText().toString().equals("2 songs"));
        click(main, R.id.imgPlay);
        Intent start = nextServiceStart();
        assertEquals(MediaPlayerService.ACTION_PLAY_FROM_ACTIVITY, start.getAction());
        // The service is built from the intent the page started, with start id 1; later commands
        // use rising ids.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 1);
        idle();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) titles.add(action.title.toString());
        // The four actions in order: index 0 is previous, 1 toggles play and pause, 2 is next and
        // 3 is stop, as the commands below use them.
        assertEquals(List.of("Previous", "Pause", "Next", MediaPlayerService.ACTION_STOP), titles);
        assertEquals(PlaybackState.STATE_PLAYING, (int) sessionStates.get(sessionStates.size() - 1));
        // A media browser client binds, is refused, and leaves: the session goes on serving the notification.
        service.bind().unbind();

        // Pause: the main page pauses and hands the pause back to the notification, which then offers Play.
        service.withIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent()).startCommand(0, 2);
        // The action's saved intent is fed straight to the service, and the main page shows Play
        // at once.
        assertEquals(R.drawable.ic_play, playIcon(main));
        // The page sends the pause back as a new service start, which must be delivered for the
        // notification to change.
        Intent paused = nextServiceStart();
        assertEquals(MediaPlayerService.ACTION_PAUSE_FROM_ACTIVITY, paused.getAction());
        service.withIntent(paused).startCommand(0, 3);
        idle();
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Play", notification.actions[1].title.toString());
        assertEquals(PlaybackState.STATE_PAUSED, (int) sessionStates.get(sessionStates.size() - 1));
        service.withIntent(shadowOf(notification.actions[1].actionIntent).getSavedIntent()).startCommand(0, 4);
        assertEquals(R.drawable.ic_pause, playIcon(main));
        // Next goes to a song of the list, previous back along the way.
        service.withIntent(shadowOf(notification.actions[2].actionIntent).getSavedIntent()).startCommand(0, 5);
        // b follows a in the listed songs.
        assertEquals(b, path());
        service.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 6);
        // Previous returns to a along the way taken.
        assertEquals(a, path());
        runFor(1000);
        // Stop releases the player and takes the notification down.
        service.withIntent(shadowOf(notification.actions[3].actionIntent).getSavedIntent()).startCommand(0, 7);
        // After stop the main page shows Play again.
        assertEquals(R.drawable.ic_play, playIcon(main));
        // The service has left the foreground, so its notification is gone.
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        // The headset button: one press plays, two go to the next song, three to the previous one.
        headset(1);
        // Broadcasts are handled asynchronously, so each press count waits for its effect.
        waitFor("play", 5000, () -> playIcon(main) == R.drawable.ic_pause);
        headset(2);
        waitFor("next", 5000, () -> path().equals(b));
        headset(3);
        waitFor("previous", 5000, () -> path().equals(a));
        assertEquals(R.drawable.ic_pause, playIcon(main));
    }

    @Test
    public void videoItemPlaysMutedBesideItsAudio() {
        File video = media("Movies/v.mp4", 10, true);
        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.rvVideoList);
        View[] item = new View[1];
        // Rows appear only once the scan finishes; the name is matched ignoring case.
        waitFor("the media scan", 10000, () -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString().equalsIgnoreCase("v.mp4")) item[0] = list.getChildAt(i);
            // item carries the found row out of the lambda.
            return item[0] != null;
        });
        item[0].performClick();
        // Allows up to 20 s for a player to reach STARTED.
        waitFor("the video player", 20000, () -> !players.isEmpty() && shadowOf(player()).getState() == STARTED);

        // Exactly one non-empty .aac file for v.mp4 must appear in TEMP_FOLDER.
        File[] audio = new File(KeyUtils.TEMP_FOLDER).listFiles((dir, name) -> name.startsWith("v.mp4_") && name.endsWith(".aac"));
        assertEquals(1, audio.length);
        assertTrue(audio[0].length() > 0);
        assertEquals(video.getPath(), path());
        assertEquals(DataSource.toDataSource(video.getPath()), shadowOf(player()).getDataSource());
        // Both channels are at zero, so the picture plays muted while its audio plays separately.
        assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player()).getRightVolume(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.flVideoPlayer).getVisibility());
        SeekBar bar = main.findViewById(R.id.sbMain);
        // The bar moves with the audio's progress.
        waitFor("the audio playing", 5000, () -> bar.getProgress() > 0);

        // Saved so the test can check that back restores it after fullscreen.
        int orientation = main.getRequestedOrientation();
        click(main, R.id.imgFullScreen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.flVideoPlayerFull).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.clMain).getVisibility());
        // Back leaves fullscreen rather than leaving the page.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.flVideoPlayerFull).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.clMain).getVisibility());
        assertEquals(orientation, main.getRequestedOrientation());
    }
}
