/*
 * Exercises saving, recording, text-to-speech and the edited-files list of MainActivity under
 * Robolectric. Actions go through the navigation menu (menu) or through the system picker, whose
 * result pick hands back by request code. Outputs are checked with real ffmpeg and ffprobe
 * processes started by run, so both tools must be on the host's PATH. The tests share state
 * through preferences, KeyUtils' static paths and Robolectric's latest dialog and toast, so each
 * check reads whatever the last step left there.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.util.Global;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveRecordJobsTest extends AppTest {

    @Test
    public void saveChangedAudioToPickedFolderTrimmed() {
        MainActivity main = startApp();
        // A 4-second tone, imported through the file picker.
        File song = makeMedia(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"), 4);
        pick(main, R.id.mnImportAudioFile, song);
        // A range kept for this file, as the range dialog stores it.
        Utils.setStringPref(app, "SEEK_TIME" + song.getPath(), "1000_3000");

        main.findViewById(R.id.btnOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSaveToFolder).performClick();
        // The folder option must start a document-tree picker, checked by its request code.
        ShadowActivity.IntentForResult tree = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1234, tree.requestCode);
        // A tree URI for the primary volume's Music folder. The app maps it to external storage
        // Music plus a VoiceChanger9x subfolder, and KeyUtils.SAVE_FILE_PATH takes that value with
        // a trailing slash.
        Uri treeUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music");
        shadowOf(main).receiveResult(tree.intent, Activity.RESULT_OK, new Intent().setData(treeUri));
        assertEquals("Change folder successfully", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/VoiceChanger9x");
        assertEquals(folder.getPath() + "/", KeyUtils.SAVE_FILE_PATH);

        main.findViewById(R.id.btnOption).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("my_voice");
        // Entering a name and OK starts the export of the changed audio into the chosen folder.
        dialog.findViewById(R.id.rlOK).performClick();
        File mp3 = new File(folder, "my_voice.mp3");
        // The intermediate WAV vanishing alongside the MP3 appearing marks the end of the
        // conversion.
        waitFor("the MP3", 30000, () -> mp3.exists() && !new File(folder, "my_voice.wav").exists());
        assertEquals("mp3", probe(mp3, "stream=codec_name"));
        assertEquals(2.0, Double.parseDouble(probe(mp3, "format=duration")), 0.15);
        waitFor("the edited files list", 5000, () -> listedNames().contains("my_voice.mp3"));
    }

    @Test
    public void saveChangedVideoMergesTheVoiceBack() {
        MainActivity main = startApp();
        File clip = makeMedia(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3);
        pick(main, R.id.mnImportVideoFile, clip);
        // The engine cannot open a video: ffmpeg extracts its audio first, then it plays.
        File temp = new File(KeyUtils.TEMP_FOLDER);
        // Extraction is done once the temp folder holds a file and the latest dialog has closed;
        // the extra 1.5 s lets playback start.
        waitFor("the extracted audio", 30000, () -> temp.list() != null && temp.list().length > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        runFor(1500);

        main.findViewById(R.id.btnOption).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("my_clip");
        dialog.findViewById(R.id.rlOK).performClick();
        File out = new File(KeyUtils.SAVE_FILE_PATH, "my_clip.mp4");
        waitFor("the merged video", 60000, () -> listedNames().contains("my_clip.mp4"));
        // ffprobe prints one codec per line, so a video stream then an audio stream reads
        // "h264\naac". The WAV and AAC left over from the merge must be gone.
        assertEquals("h264\naac", probe(out, "stream=codec_name"));
        assertFalse(new File(KeyUtils.SAVE_FILE_PATH, "my_clip.wav").exists());
        assertFalse(new File(KeyUtils.SAVE_FILE_PATH, "my_clip.aac").exists());
    }

    @Test
    public void recordMyVoice() {
        MainActivity main = startApp();
        main.findViewById(R.id.rlRecord).performClick();
        Dialog karaoke = ShadowDialog.getLatestDialog();
        // The Jazz preset sets the "mid" preference to 40.
        karaoke.findViewById(R.id.btnJazz).performClick();
        assertEquals(40, Utils.getIntPreferences(app, "mid"));
        // Recording starts here. After 2 s the counter reads "00:02" and the button label offers
        // to stop.
        karaoke.findViewById(R.id.rlSingMic).performClick();
        runFor(2000);
        TextView tvTime = main.findViewById(R.id.tvTime);
        waitFor("the counter", 5000, () -> tvTime.getText().toString().equals("00:02"));
        assertEquals("OFF REC.", ((TextView) main.findViewById(R.id.tvRecord)).getText().toString());

        // The second tap stops recording. The WAV must last 2 to 6 s and becomes the current path.
        main.findViewById(R.id.rlRecord).performClick();
        assertEquals("RECORD", ((TextView) main.findViewById(R.id.tvRecord)).getText().toString());
        File wav = new File(KeyUtils.RECORD_FILE_PATH);
        double seconds = Double.parseDouble(probe(wav, "format=duration"));
        assertTrue(seconds + " s", seconds >= 2 && seconds < 6);
        assertEquals(wav.getPath(), Utils.getStringPref(app, "PATH"));
    }

    @Test
    public void recordMyVoiceWithVideo() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Adds camera "0" so the app finds a camera to record with.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity main = startApp();
        menu(main, R.id.mnRecordMyVoice);
        Dialog karaoke = ShadowDialog.getLatestDialog();
        // Turns on the camera and side switches, which sets the "RECORD_VIDEO" preference.
        karaoke.findViewById(R.id.sCammera).performClick();
        karaoke.findViewById(R.id.sSide).performClick();
        assertTrue(Utils.getBooleanPreferences(app, "RECORD_VIDEO"));
        karaoke.findViewById(R.id.rlSingMic).performClick();
        idle();
        // The display makes the preview surface; the camera writes its frames to the recorder's file.
        SurfaceView preview = main.findViewById(R.id.vvRecordVideo);
        assertEquals(View.VISIBLE, ((View) preview.getParent()).getVisibility());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The holder's callbacks are called by hand to create the surface. Looping over a copy
        // keeps the loop valid if a callback adds or removes callbacks.
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        runFor(2000);
        assertEquals("OFF REC.", ((TextView) main.findViewById(R.id.tvRecord)).getText().toString());
        // Writes 2 s of video-only frames to the recorder's file before recording stops.
        camera(new File(KeyUtils.RECORD_VIDEO_PATH), 2);

        main.findViewById(R.id.rlRecord).performClick();
        // The temp file recorded_temp.mp4 vanishing, together with an audio stream next to the
        // video stream, shows the voice was merged in.
        waitFor("the recorded video", 60000, () -> !new File(KeyUtils.SAVE_FILE_PATH, "recorded_temp.mp4").exists()
                && "h264\naac".equals(probe(new File(KeyUtils.RECORD_VIDEO_PATH), "stream=codec_name")));
        // The new video is played.
        assertEquals(KeyUtils.RECORD_VIDEO_PATH, Utils.getStringPref(app, "PATH"));

        // A second recording: the preview was hidden, so its recorder is set up once, when the surface is back.
        menu(main, R.id.mnRecordMyVoice);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlSingMic).performClick();
        idle();
        // Reads the private camera object of MainActivity. Its recorder must be null until the
        // surface is created again, and set afterwards.
        Object camera = PlayerJobsTest.field(main, "mVideo");
        assertNull(PlayerJobsTest.field(camera, "recorderVideo"));
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) c.surfaceCreated(holder);
        assertNotNull(PlayerJobsTest.field(camera, "recorderVideo"));
    }

    @Test
    public void microphoneNeedsHeadphones() {
        MainActivity main = startApp();
        // With no wired headset, the mic stays off: a toast asks for headphones and the label
        // stays "MIC".
        main.findViewById(R.id.rlMic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlSingMic).performClick();
        assertEquals("Please, plug the headphones!", ShadowToast.getTextOfLatestToast());
        TextView tvMic = main.findViewById(R.id.tvMic);
        assertEquals("MIC", tvMic.getText().toString());

        // The user plugs in headphones (the shadow's audio routing).
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        menu(main, R.id.mnTurnOnMicrophone);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlSingMic).performClick();
        assertEquals("OFF MIC.", tvMic.getText().toString());
        runFor(500);
        main.findViewById(R.id.rlMic).performClick();
        assertEquals("TURN OFF", ShadowToast.getTextOfLatestToast());
        assertEquals("MIC", tvMic.getText().toString());
    }

    @Test
    public void voiceFromText() throws Exception {
        MainActivity main = startApp();
        menu(main, R.id.mnCreateVoiceFromText);
        // OK with empty text creates no TextToSpeech instance.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOK).performClick();
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        menu(main, R.id.mnCreateVoiceFromText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("hello there");
        dialog.findViewById(R.id.rlOK).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // A successful init makes the app synthesize the entered text into RECORD_FILE_PATH.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        File wav = new File(KeyUtils.RECORD_FILE_PATH);
        assertEquals("hello there", tts.getLastSynthesizeToFileText());
        assertEquals(wav, tts.getLastSynthesizeToFile());
        // The engine finishes: it writes the speech and tells the listener.
        makeMedia(wav, 1.5);
        tts.getUtteranceProgressListener().onDone("hello there");
        // On done the page finishes and restarts. The next MainActivity, reached with follow, has
        // the WAV as its path and shows it.
        assertTrue(main.isFinishing());
        MainActivity again = follow(main);
        assertEquals(wav.getPath(), Utils.getStringPref(app, "PATH"));
        assertTrue(((TextView) again.findViewById(R.id.tvpath)).getText().toString().contains(wav.getPath()));

        // The engine fails, calling back on its own thread: "error", and the page starts again.
        menu(again, R.id.mnCreateVoiceFromText);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("hello again");
        dialog.findViewById(R.id.rlOK).performClick();
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        UtteranceProgressListener listener = tts.getUtteranceProgressListener();
        // onError runs on another thread. join makes sure it has run, and idle then runs whatever
        // it posted to the main looper, where the "error" toast and the restart happen.
        Thread engine = new Thread(() -> listener.onError("hello again"));
        engine.start();
        engine.join();
        idle();
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void editedFilesList() {
        MainActivity main = startApp();
        // A 1-second file in the save folder is the only entry the list should show.
        makeMedia(new File(KeyUtils.SAVE_FILE_PATH, "edited.mp3"), 1);
        menu(main, R.id.mnListEditFile);
        Dialog list = ShadowDialog.getLatestDialog();
        assertEquals(List.of("edited.mp3"), listedNames());
        RecyclerView rv = list.findViewById(R.id.rvMain);
        View row = rv.getLayoutManager().findViewByPosition(0);
        // Tapping a name starts VideoActivity with a "pos" extra. That index into Global.sList
        // must point at the tapped file.
        row.findViewById(R.id.tvName).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(new File(KeyUtils.SAVE_FILE_PATH, "edited.mp3").getPath(), Global.sList.get(video.getIntExtra("pos", -1)).mDir);

        // The option icon opens a dialog titled with the file name that offers renaming.
        row.findViewById(R.id.imgOption).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertEquals("edited.mp3", ((TextView) options.findViewById(R.id.tvTitle)).getText().toString());
        assertNotNull(options.findViewById(R.id.rlRename));
    }

    private void menu(Activity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the item's selection handling as a tap would. idle then runs work the handler
        // posted, such as showing a dialog.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Picks the file in the system picker that the menu item opens. */
    private void pick(MainActivity main, int menuId, File file) {
        menu(main, menuId);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The import picker must be started with the expected request code. It is answered with a
        // file URI and given 1 s to load.
        assertEquals(1000, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        runFor(1000);
    }

    /** The names shown in the Edited files list dialog, if it is on screen. */
    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty list is returned when the latest dialog is missing, hidden or not the list
        // dialog. Only attached child rows are read, so rows not laid out are absent.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.rvMain) == null) return names;
        RecyclerView rv = dialog.findViewById(R.id.rvMain);
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        return names;
    }

    /** The camera's recording: frames only, as MediaRecorder writes them. */
    private static void camera(File file, double seconds) {
        // ffmpeg's lavfi color source makes plain red 64x64 frames of the given length, with no
        // audio stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=" + seconds, "-pix_fmt", "yuv420p", file.getPath());
    }

    private static String probe(File file, String entry) {
        // "nw=1:nk=1" prints bare values without section wrappers or keys, one per line.
        return run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "default=nw=1:nk=1", file.getPath());
    }

    private static String run(String... cmd) {
        try {
            // Error output is merged into the result. All output is read before waitFor, so a full
            // pipe cannot block the process; the exit status is not checked.
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return out;
        } catch (Exception e) {
            // Any failure to start or read the process fails the test.
            throw new AssertionError(e);
        }
    }
}
