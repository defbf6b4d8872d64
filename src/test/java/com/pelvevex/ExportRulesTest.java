/*
 * Checks the ffmpeg argument lists that CommentFfmpeg builds from ExportFfmpeg's models by running
 * them through the real ffmpeg and ffprobe command lines. It also follows the app's export path
 * for a file the engine cannot read. song builds a minimal SongModel whose name is always out, so
 * the outputs are named out plus an extension in the save folder. ffmpeg runs one argument list
 * and returns its exit code, and probe returns one ffprobe entry as text. Each test starts the app
 * first so that the save folder exists.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.ffmpeg.CommentFfmpeg;
import com.pelvevex.ffmpeg.ExportFfmpeg;
import com.pelvevex.model.CommentModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ExportRulesTest extends AppTest {

    /**
     * Merge: step 1 turns the voice WAV into AAC, step 2 reads that AAC beside the video, with the
     * stored trim (through Utils.convertMilisecondToFullHour) and the tempo as output options.
     */
    @Test
    public void mergeStepsRunInOrderAndFfmpegReadsTheirArguments() {
        startApp();
        File dir = new File(KeyUtils.SAVE_FILE_PATH);
        File wav = makeMedia(new File(dir, "take.wav"), 4);
        File clip = makeMedia(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 4);
        ArrayList<CommentModel> models = new ArrayList<>();
        // The WAV becomes model 0 with the flag true and the video model 1 with false;
        // makeComments builds one step per model, in list order.
        models.add(ExportFfmpeg.getCommentFileFromSong(song(wav, "Music"), KeyUtils.EXPORT_TYPE.WAV_TO_AAC, true));
        models.add(ExportFfmpeg.getCommentFileFromSong(song(clip, "Videos"), KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO, false));
        // Speed 2 on the video model is what becomes setpts=0.5*PTS below: presentation times are
        // scaled by 1 / speed.
        models.get(1).mSpeed = 2;
        ArrayList<ArrayList<String>> steps = new ArrayList<>();
        // The trim is start_end in milliseconds: 1000_3000 gives -ss 00:00:01 and, as 3000 - 1000,
        // -t 00:00:02.
        CommentFfmpeg.makeComments("1000_3000", steps, models, KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO);

        File aac = new File(dir, "out.aac");
        File mp4 = new File(dir, "out.mp4");
        // Step 1 reads the WAV and encodes AAC at 128k and 44100 Hz; only the first eight
        // arguments and the last one, the output path, are fixed here.
        assertEquals(List.of("-i", wav.getPath(), "-ab", "128k", "-ar", "44100", "-acodec", "aac"), steps.get(0).subList(0, 8));
        assertEquals(aac.getPath(), steps.get(0).get(steps.get(0).size() - 1));
        // Step 2 takes the video from input 0 and the audio from input 1, which is step 1's AAC.
        assertEquals(List.of("-i", clip.getPath(), "-i", aac.getPath(), "-vf", "setpts=0.5*PTS", "-map", "0:v", "-map", "1:a",
                "-ss", "00:00:01", "-t", "00:00:02"), steps.get(1).subList(0, 14));
        assertEquals(mp4.getPath(), steps.get(1).get(steps.get(1).size() - 1));

        // Step 2 run alone must fail, because its AAC input does not exist until step 1 has run.
        assertNotEquals("the merge needs the AAC of step 1", 0, ffmpeg(steps.get(1)));
        assertEquals(0, ffmpeg(steps.get(0)));
        assertEquals(0, ffmpeg(steps.get(1)));
        // The merged file must have exactly two streams, H.264 video then AAC audio.
        assertEquals("h264\naac", probe(mp4, "stream=codec_name"));
        // The length must fall within 0.2 s of the 2 s that -t gives.
        assertEquals(2.0, Double.parseDouble(probe(mp4, "format=duration")), 0.2);

        // A video ffprobe cannot read gives no model; the merge list then yields one command only,
        // which export reports as corrupted files.
        assertNull(ExportFfmpeg.getCommentFileFromSong(song(new File(dir, "missing.mp4"), "Videos"),
                KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO, false));
        models.set(1, null);
        steps.clear();
        CommentFfmpeg.makeComments("", steps, models, KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO);
        assertEquals(1, steps.size());
    }

    /** A speed beyond one atempo stage (0.5 to 2) is whole stages and a last one: the MP3 lasts length / speed. */
    @Test
    public void audioSpeedBeyondOneStageKeepsTheRequestedSpeed() {
        startApp();
        File wav = makeMedia(new File(KeyUtils.SAVE_FILE_PATH, "take.wav"), 3);
        // 3 and 0.3 both lie outside one atempo stage's 0.5 to 2 range, one above it and one
        // below.
        for (float speed : new float[]{3, 0.3f}) {
            CommentModel model = ExportFfmpeg.getCommentFileFromSong(song(wav, "Music"), KeyUtils.EXPORT_TYPE.WAV_TO_MP3, true);
            model.mSpeed = speed;
            // The previous output is removed so that ffprobe measures this speed's file, not the
            // last loop's.
            new File(model.mDesPath).delete();
            assertEquals(0, ffmpeg(CommentFfmpeg.makeComment("", model)));
            // A 3 s take must last 1 s at speed 3 and 10 s at 0.3, within 0.15 s.
            assertEquals(3 / speed, Double.parseDouble(probe(new File(model.mDesPath), "format=duration")), 0.15);
        }
    }

    /** A file the engine cannot render leaves no WAV: the export refuses and no MP3 is made. */
    @Test
    public void savingAFileTheEngineCannotReadMakesNoMp3() throws Exception {
        MainActivity main = startApp();
        File broken = new File(Environment.getExternalStorageDirectory(), "Music/broken.mp3");
        broken.getParentFile().mkdirs();
        // Plain text under an .mp3 name gives a file whose extension looks like audio but whose
        // content no decoder reads.
        Files.writeString(broken.toPath(), "not audio");
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.mnImportAudioFile, 0);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The import item asks for a result, and the shadow hands back the broken file's URI as
        // the picker would.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));

        String refused = "Can't find audio from: this file";
        waitFor("the player's refusal", 20000, () -> ShadowToast.showedToast(refused));
        // The player shows the refusal text first, on import; the count taken after it lets the
        // later wait tell the export's toasts apart.
        int shown = ShadowToast.shownToastCount();
        main.findViewById(R.id.btnOption).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("nothing");
        dialog.findViewById(R.id.rlOK).performClick();
        // At least two more toasts must appear after the import's, the latest of them the same
        // refusal text.
        waitFor("the export's refusal", 20000, () -> ShadowToast.shownToastCount() > shown + 1
                && refused.equals(ShadowToast.getTextOfLatestToast()));
        // Extra time lets any late writer finish, so the absence checks cannot pass only because
        // nothing had run yet.
        runFor(500);
        assertFalse(new File(KeyUtils.SAVE_FILE_PATH, "nothing.mp3").exists());
        assertFalse(new File(KeyUtils.SAVE_FILE_PATH, "nothing.wav").exists());
    }

    private static SongModel song(File file, String type) {
        SongModel song = new SongModel();
        song.mDir = file.getPath();
        // A fixed name of out makes the outputs out.aac and out.mp4 in the save folder, as the
        // assertions above expect.
        song.mName = "out";
        song.mType = type;
        return song;
    }

    private static int ffmpeg(List<String> args) {
        // -nostdin keeps ffmpeg from reading the test's input; the exit code is returned so
        // callers can assert success or failure.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error"));
        cmd.addAll(args);
        try {
            return new ProcessBuilder(cmd).inheritIO().start().waitFor();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String probe(File file, String entry) {
        try {
            // nw=1:nk=1 drops section wrappers and keys, so only values come back, one per line,
            // as in h264 then aac.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1",
                    file.getPath()).start();
            // The output is read to its end before waitFor, so a full pipe cannot stall the
            // process.
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
