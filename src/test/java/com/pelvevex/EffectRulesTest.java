/*
 * Drives MainActivity's player controls and checks what they store. The Custom voice's dialog
 * presets and sliders are compared with FileProcessingUtils' values. The repeat and random buttons
 * are checked against their icons, the REPEAT and RANDOM preferences and the track that plays.
 * Helpers such as startWith, voice, icon, tapSong, music, path and progress come from
 * PlayerJobsTest through its static import.
 */
package com.pelvevex;

import static com.pelvevex.PlayerJobsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.SeekBar;

import com.pelvevex.activity.MainActivity;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.voice.changer.R;
import com.pelvevex.util.FileProcessingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The rules under the player: effect values, repeat and random. */
public class EffectRulesTest extends AppTest {

    @Test
    public void customSlidersGiveTheVoicePresets() {
        MainActivity main = startWith(this);
        // Tapping the Custom voice's thumbnail opens the effects dialog, which the next lines take
        // as the latest dialog shown.
        voice(main, "Custom").itemView.findViewById(R.id.imgThump).performClick();
        idle();
        Dialog effects = ShadowDialog.getLatestDialog();
        // Reset comes first so that the stored custom values start out equal to the Normal preset.
        effects.findViewById(R.id.btnReset).performClick();
        assertArrayEquals(FileProcessingUtils.getEffect("Normal"), FileProcessingUtils.processCustomItem(app), 1e-4f);
        int[] buttons = {R.id.btnClassical, R.id.btnDance, R.id.btnFolk, R.id.btnHeavy, R.id.btnHipHop, R.id.btnJazz, R.id.btnPop, R.id.btnRock};
        String[] genres = {"Classical", "Dance", "Folk", "Heavy", "Hip Hop", "Jazz", "Pop", "Rock"};
        for (int i = 0; i < buttons.length; i++) {
            effects.findViewById(buttons[i]).performClick();
            // Each genre button must leave the stored custom values equal to that genre's preset,
            // within 1e-4, with the genre name as the failure message.
            assertArrayEquals(genres[i], FileProcessingUtils.getEffect(genres[i]), FileProcessingUtils.processCustomItem(app), 1e-4f);
        }
        int[] sliders = {R.id.sbTempo, R.id.sbPitch, R.id.sbReverb, R.id.sbEchoMain, R.id.sbFilter, R.id.sbVolume};
        int[] values = {25, 74, 80, 30, 10, 100};
        // setProgress calls each seek bar's change listener, so these positions reach the stored
        // custom values through the app's own handling.
        for (int i = 0; i < sliders.length; i++) ((SeekBar) effects.findViewById(sliders[i])).setProgress(values[i]);
        // The nine expected values are what the six positions 25, 74, 80, 30, 10 and 100 must give
        // after the app's scaling.
        assertArrayEquals(new float[]{0.5f, 12, 1.5f, 0.8f, 1, 1.5f, 6, 0.3f, 0.1f}, FileProcessingUtils.processCustomItem(app), 1e-4f);
    }

    @Test
    public void repeatAndRandomAtTheEndOfATrack() {
        // Three one-second tracks keep every end of track within the short waits below.
        File a = makeMedia(music("a.mp3"), 1), b = makeMedia(music("b.mp3"), 1), c = makeMedia(music("c.mp3"), 1);
        MainActivity main = startWith(this, a, b, c);
        assertEquals(R.drawable.ic_random_press, icon(main, R.id.imgRandom)); // random by default
        assertEquals(R.drawable.ic_repeat_1, icon(main, R.id.imgRepeat)); // repeat one
        tapSong(main, "a");
        // 2.5 s is more than twice the track length, so under repeat one the same track must still
        // be playing and its position still moving.
        runFor(2500);
        assertEquals(a.getPath(), path(main));
        assertTrue(moves(main));

        main.findViewById(R.id.imgRepeat).performClick(); // stop at the end
        assertEquals(R.drawable.ic_repeat, icon(main, R.id.imgRepeat));
        // With repeat off, playback stops at the end: the play icon comes back and the position
        // returns to 0.
        waitFor("the end", 3000, () -> icon(main, R.id.imgPlay) == R.drawable.ic_play);
        assertEquals(0, progress(main));
        assertFalse(moves(main));

        main.findViewById(R.id.imgRepeat).performClick(); // all: the next song at the end
        assertEquals(R.drawable.ic_repeat_all, icon(main, R.id.imgRepeat));
        // The preference stores the mode as a number: repeat all reads 0 here, and the next mode
        // reads 1 below.
        assertEquals(0, Utils.getIntPreferences(app, "REPEAT"));
        main.findViewById(R.id.imgPlay).performClick();
        waitFor("the next song", 5000, () -> !path(main).equals(a.getPath()));
        // The set starts with the first track and the one random play chose after it, so one Next
        // must reach the third track for the size to be 3.
        Set<String> played = new HashSet<>(Set.of(a.getPath(), path(main)));
        String second = path(main);
        main.findViewById(R.id.imgNext).performClick();
        played.add(path(main));
        assertEquals("each song once before any again", 3, played.size());
        main.findViewById(R.id.imgPre).performClick();
        // Previous goes back to the track played before, not to a new random pick.
        assertEquals(second, path(main));

        main.findViewById(R.id.imgRepeat).performClick();
        assertEquals(1, Utils.getIntPreferences(app, "REPEAT"));
        main.findViewById(R.id.imgRandom).performClick();
        // One tap turns random off and shows the plain icon; the second tap stores 0 under RANDOM.
        assertEquals(R.drawable.ic_random, icon(main, R.id.imgRandom));
        main.findViewById(R.id.imgRandom).performClick();
        assertEquals(0, Utils.getIntPreferences(app, "RANDOM"));
    }

    boolean moves(MainActivity main) {
        // Progress is sampled 300 ms apart, and any change counts as moving, so a stopped player
        // gives the same value twice.
        int before = progress(main);
        runFor(300);
        return progress(main) != before;
    }
}
