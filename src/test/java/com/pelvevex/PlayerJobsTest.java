/*
 * Drives the app's player under Robolectric. Each test writes generated media files, lists them in
 * a MediaStoreDouble, starts MainActivity through startWith and waits for the media scan. It then
 * taps views and checks the seek bar, the "PATH" preference, icon resources and stored
 * preferences. Helpers such as tapSong, voice and latestDialog idle the main looper first, so that
 * posted binding and dialog work has run before views are looked up. advances reads the seek bar
 * twice, 300 ms apart, to tell playback from a stop.
 */
package com.pelvevex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.activity.MainActivity;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

/** Jobs 2, 3, 4 and 19: play, effects, range, undecodable file. */
public class PlayerJobsTest extends AppTest {

    /**
     * Only builds the path under the external storage Music folder; makeMedia or the caller
     * creates the file.
     */
    static File music(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Music/" + name);
    }

    /** Starts the app on a device whose media store holds these files, and waits for its scan. */
    static MainActivity startWith(AppTest test, File... files) {
        // Installed before startApp so the app's first scan already sees these rows.
        MediaStoreDouble media = MediaStoreDouble.install();
        // The title is the name up to its first dot, so "a.mp3" is listed as "a".
        for (File f : files) media.add(f, f.getName().replaceAll("\\..*", ""));
        MainActivity main = test.startApp();
        RecyclerView list = main.findViewById(R.id.rvSongList);
        // the scan's end puts the list's marker and the scanned songs after the "Edited files" folder
        test.waitFor("the media scan", 10000, () -> list.getAdapter().getItemCount() > files.length + 1);
        return main;
    }

    /** Taps the tile of the audio list that shows this title. */
    static void tapSong(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.rvSongList);
        // Every position is scrolled to and the looper idled, so that a view holder is bound
        // before its name is read. Tiles are matched against the upper-cased title. The test fails
        // if no tile matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder.itemView.findViewById(R.id.tvName);
            if (name.getText().toString().equals(title.toUpperCase())) {
                holder.itemView.performClick();
                return;
            }
        }
        fail("no tile " + title);
    }

    /**
     * Progress is in milliseconds: a 4-second file gives the bar a max of 4000.
     */
    static int progress(MainActivity main) {
        return ((SeekBar) main.findViewById(R.id.sbMain)).getProgress();
    }

    /** Whether the position moves (a track that ends meanwhile may start again). */
    boolean advances(MainActivity main) {
        int before = progress(main);
        runFor(300);
        return progress(main) != before;
    }

    static String path(MainActivity main) {
        // The "PATH" preference holds the file the player has loaded.
        return Utils.getStringPref(main, "PATH");
    }

    static int icon(MainActivity main, int id) {
        // Reads, through the drawable's shadow, the resource id it was made from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends down, move and up at the view's vertical middle, 0, 50 and 100 ms apart. The x values
     * are in the view's own coordinates.
     */
    static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void playWithVoice() throws Exception {
        File a = makeMedia(music("a.mp3"), 4), b = makeMedia(music("b.mp3"), 4), c = makeMedia(music("c.mp3"), 4);
        MainActivity main = startWith(this, a, b, c);
        tapSong(main, "a");
        // Tapping a tile starts playback; waiting past 300 ms shows the position really moves.
        waitFor("a playing", 5000, () -> progress(main) > 300);
        assertEquals(a.getPath(), path(main));
        assertEquals(R.drawable.ic_pause, icon(main, R.id.imgPlay));
        assertEquals(4000, ((SeekBar) main.findViewById(R.id.sbMain)).getMax());
        // Reads the waveform view's private sample array by reflection; a non-zero sample shows
        // audio data reached it.
        short[] wave = (short[]) field(main.findViewById(R.id.waveformView), "mSamples"); // the tone being played
        assertTrue(IntStream.range(0, wave.length).anyMatch(i -> wave[i] != 0));

        // The first click pauses: the icon turns to play and the position stops.
        main.findViewById(R.id.imgPlay).performClick();
        assertEquals(R.drawable.ic_play, icon(main, R.id.imgPlay));
        assertFalse(advances(main));
        main.findViewById(R.id.imgPlay).performClick();
        waitFor("resumed", 3000, () -> advances(main));

        SeekBar bar = main.findViewById(R.id.sbMain);
        // Dragging from 10% to 60% of the width aims at about 2400 of 4000 ms. The check at 2200
        // leaves slack, and any value from 2000 to 2999 ms reads as "00:02".
        drag(bar, bar.getWidth() * 0.1f, bar.getWidth() * 0.6f);
        runFor(300);
        assertTrue("seeked: " + progress(main), progress(main) >= 2200);
        assertEquals("00:02", ((TextView) main.findViewById(R.id.tvCountTime)).getText().toString());

        TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call must pause playback. The state is set back to idle so that the rest of
        // the test runs with no call.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(R.drawable.ic_play, icon(main, R.id.imgPlay));
        assertFalse(advances(main));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // After this click, next walks the list order and wraps: from a it goes b, c, then back to
        // a. Previous then steps from a to c.
        main.findViewById(R.id.imgRandom).performClick(); // in list order
        String[] order = {b.getPath(), c.getPath(), a.getPath()};
        for (String next : order) {
            main.findViewById(R.id.imgNext).performClick();
            assertEquals(next, path(main));
        }
        main.findViewById(R.id.imgPre).performClick();
        assertEquals(c.getPath(), path(main));
        waitFor("c playing", 5000, () -> advances(main));
    }

    /** The holder of the voice grid's tile with this title. */
    static RecyclerView.ViewHolder voice(MainActivity main, String title) {
        // The grid's positions follow KeyUtils.VOICE_NAME, so a title's index there is its adapter
        // position.
        RecyclerView grid = main.findViewById(R.id.lvAMSearch);
        int i = Arrays.asList(KeyUtils.VOICE_NAME).indexOf(title);
        grid.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(i);
    }

    static Dialog latestDialog() {
        // Idles first so a dialog shown by a click has been posted. The latest dialog must be on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void chooseEffect() throws Exception {
        MainActivity main = startWith(this);
        voice(main, "Robot").itemView.findViewById(R.id.imgThump).performClick();
        assertEquals("Robot", Utils.getStringPref(app, "VOICE_VOICE"));
        waitFor("replay with Robot", 5000, () -> progress(main) > 200);
        idle();
        // The tile of the chosen voice is disabled.
        assertFalse(voice(main, "Robot").itemView.findViewById(R.id.imgThump).isEnabled()); // the chosen tile

        voice(main, "Custom").itemView.findViewById(R.id.imgThump).performClick();
        assertEquals("Custom", Utils.getStringPref(app, "VOICE_VOICE"));
        Dialog effects = latestDialog();
        SeekBar pitch = effects.findViewById(R.id.sbPitch);
        // Pitch starts at 50, the middle. Dragging from the centre to 80% moves it above 60, and
        // the value is written to the "sbPitch" preference while dragging.
        assertEquals(50, pitch.getProgress());
        drag(pitch, pitch.getWidth() / 2f, pitch.getWidth() * 0.8f);
        int dragged = pitch.getProgress();
        assertTrue(dragged > 60);
        assertEquals(dragged, Utils.getIntPreferences(app, "sbPitch"));
        // The Rock preset sets both echo and gate to 55.
        effects.findViewById(R.id.btnRock).performClick();
        assertEquals(55, Utils.getIntPreferences(app, "sbEcho"));
        assertEquals(55, Utils.getIntPreferences(app, "sbGate"));

        // Saving closes the effects dialog and opens a name dialog. The preset is stored in the
        // "SavePreset" string with its name in quotes.
        effects.findViewById(R.id.rlSavePreset).performClick();
        assertFalse(effects.isShowing());
        Dialog name = latestDialog();
        ((TextView) name.findViewById(R.id.etContent)).setText("Deep");
        name.findViewById(R.id.rlOK).performClick();
        assertTrue(Utils.getStringPref(app, "SavePreset").contains("\"Deep\""));

        voice(main, "Custom").itemView.findViewById(R.id.imgThump).performClick();
        effects = latestDialog();
        // Reset puts pitch back to 50, so applying the saved preset can be seen restoring the
        // dragged pitch and echo 55 together.
        effects.findViewById(R.id.btnReset).performClick();
        pitch = effects.findViewById(R.id.sbPitch);
        assertEquals(50, Utils.getIntPreferences(app, "sbPitch"));
        LinearLayout presets = effects.findViewById(R.id.llPreset);
        assertEquals(1, presets.getChildCount());
        View row = presets.getChildAt(0);
        TextView preset = row.findViewById(R.id.btnPreset);
        assertEquals("Deep", preset.getText().toString());
        preset.performClick();
        assertEquals(dragged, pitch.getProgress());
        assertEquals(dragged, Utils.getIntPreferences(app, "sbPitch"));
        assertEquals(55, Utils.getIntPreferences(app, "sbEcho"));
        // Deleting removes both the row and the stored entry.
        row.findViewById(R.id.imgDelete).performClick();
        assertEquals(0, presets.getChildCount());
        assertFalse(Utils.getStringPref(app, "SavePreset").contains("Deep"));
        assertTrue(advances(main));
    }

    @Test
    public void trimRange() {
        // Two lengths, so that b's stored range (5000 to 7000 ms) lies past a's 4000 ms end.
        File a = makeMedia(music("a.mp3"), 4), b = makeMedia(music("b.mp3"), 8);
        MainActivity main = startWith(this, a, b);
        tapSong(main, "a");
        waitFor("a playing", 5000, () -> advances(main));
        main.findViewById(R.id.imgCut).performClick();
        Dialog range = latestDialog();
        View bar = range.findViewById(R.id.sbMain);
        // The track is inset by 8 dp on each side, converted to pixels. Dragging the left thumb to
        // 25% of 4000 ms gives 1000, and the right thumb from the end to 50% gives 2000. Both are
        // stored as "1000_2000" under "SEEK_TIME" plus the path.
        float left = 8 * main.getResources().getDisplayMetrics().density, width = bar.getWidth() - 2 * left;
        drag(bar, left, left + width * 0.25f);
        drag(bar, left + width, left + width * 0.5f);
        String stored = Utils.getStringPref(app, "SEEK_TIME" + a.getPath());
        assertEquals("1000_2000", stored);
        // the export reads the range stored for the current file
        assertEquals(stored, Utils.getStringPref(app, "SEEK_TIME" + path(main)));
        // After OK, playback must loop inside the range. Forty samples 100 ms apart cover 4 s;
        // each must be at least 1000, and the peak must stay below 2400, the range end plus slack.
        range.findViewById(R.id.btnOK).performClick();
        int max = 0;
        for (int i = 0; i < 40; i++) {
            runFor(100);
            assertTrue("inside the range: " + progress(main), progress(main) >= 1000);
            max = Math.max(max, progress(main));
        }
        assertTrue(max < 2400);

        // Reopening shows the stored bounds in whole seconds. Cancel clears the stored range to
        // "", after which playback runs past 2500 again.
        main.findViewById(R.id.imgCut).performClick();
        range = latestDialog();
        assertEquals("00:01", ((TextView) range.findViewById(R.id.tvFromTime)).getText().toString());
        assertEquals("00:02", ((TextView) range.findViewById(R.id.tvToTime)).getText().toString());
        range.findViewById(R.id.btnCancel).performClick();
        assertEquals("", Utils.getStringPref(app, "SEEK_TIME" + a.getPath()));
        waitFor("past the old range", 5000, () -> progress(main) > 2500);

        // A longer song opens at its stored range's start, past the first song's end.
        Utils.setStringPref(app, "SEEK_TIME" + b.getPath(), "5000_7000");
        tapSong(main, "b");
        // Selecting b loads its own 8000 ms length and starts at its range's 5000 ms start.
        assertEquals(8000, ((SeekBar) main.findViewById(R.id.sbMain)).getMax());
        assertEquals(5000, progress(main));
    }

    @Test
    public void undecodableFile() throws Exception {
        // A video: the engine gets no audio for it until ffmpeg has decoded one into the temp folder.
        File video = makeMedia(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"), 3);
        // The video is stored as the current path before start. The play button then plays it,
        // with no tile tapped.
        Utils.setStringPreferences(app, "PATH", video.getPath());
        // A recording with no samples: nothing can play it, decoded or not.
        File empty = music("empty.wav");
        empty.getParentFile().mkdirs();
        // A 44-byte RIFF/WAVE header whose data chunk length is 0, so the file holds no samples.
        ByteBuffer wav = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);
        Files.write(empty.toPath(), wav.array());
        MainActivity main = startWith(this, empty);

        main.findViewById(R.id.imgPlay).performClick();
        // For the video, the expected name joins its file name and its length in bytes; for the
        // 44-byte WAV below, the test expects empty_44.aac.
        File decoded = new File(FileUtils.getTempFolder(app), "v.mp4_" + video.length() + ".aac");
        waitFor("the decoded audio", 20000, decoded::exists);
        waitFor("playing it", 20000, () -> progress(main) > 500);
        assertEquals(video.getPath(), path(main));

        tapSong(main, "empty");
        // Waits for any "Cannot open" toast, then checks it names the title. A decoded file is
        // written, yet nothing plays.
        waitFor("the failure", 20000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Cannot open"));
        assertEquals("Cannot open empty", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.getTempFolder(app), "empty_44.aac").exists());
        assertFalse(advances(main));
    }

    /**
     * Looks only at fields declared on the object's own class, not its superclasses; an absent
     * name throws NoSuchFieldException. SaveRecordJobsTest also uses it to reach private fields.
     */
    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
