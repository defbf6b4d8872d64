/*
 * Static helpers for a voice-effects feature. Two of them build nine-slot float arrays of effect
 * parameters, one from a named preset and one from saved slider preferences, using the slot order
 * tempo, pitch, echo, reverb, flanger, gate, volume, echo, filter. One speaks text into a WAV file
 * and then relaunches the calling activity. Another resolves album-art URIs through MediaStore and
 * caches them in string preferences keyed by file path. The rest sort files newest first, read
 * saved start and end seek times, and match a path against two record folders.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.libs.custom.LoadingDialog;
import com.pelvevex.libs.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class FileProcessingUtils {
    //Get Effect Array
    //Tempo, Pitch, Echo, Reverb, Flanger, Gate, Volume, Echo, Filter
    public static float[] getEffect(String typeEffect) {
        // These are the neutral values: tempo, echo, flanger, gate and volume at 1, and pitch,
        // reverb, the second echo and filter at 0. A name that matches no case reaches default and
        // gets them unchanged. A null name throws NullPointerException from the string switch.
        float[] option = new float[]{1, 0, 1, 0, 1, 1, 1, 0, 0};

        // Matching is exact and case-sensitive, so "robot" falls to default while "Robot" does
        // not.
        switch (typeEffect) {
            case "Robot":
                option[6] = 0.25f;
                option[7] = 0.3f;
                break;
            case "Men":
                option[1] = -4.5f;
                option[6] = 1.5f;
                break;
            case "Women":
                option[1] = 3f;
                option[6] = 1.2f;
                break;
            case "Kid":
                option[1] = 7f;
                option[6] = 1.3f;
                break;
            case "Big Robot":
                option[1] = -6f;
                option[6] = 0.4f;
                option[7] = 0.3f;
                option[8] = 0.1f;
                break;
            case "Big Sound":
                option[6] = 2f;
                break;
            case "Mini Robot":
                option[1] = 4f;
                option[6] = 0.3f;
                option[7] = 0.3f;
                break;
            case "Small Sound":
                option[6] = 0.3f;
                break;
            case "Hexafluoride":
                option[1] = -8f;
                option[6] = 2.3f;
                break;
            // All three names share one set of values, so the low and high variants give the same
            // array as the plain name.
            case "Low ghost":
            case "Ghost":
            case "High ghost":
                option[0] = 0.7f;
                option[4] = 2f;
                option[3] = 0.8f;
                option[7] = 0.7f;
                break;
            case "Low spiral":
            case "Spiral":
            case "High spiral":
                option[6] = 1.4f;
                break;
            case "Slow fan":
            case "Fan":
            case "Fast fan":
                option[6] = 1.2f;
                break;
            case "Slow":
                option[0] = 0.5f;
                break;
            case "Fast":
                option[0] = 1.5f;
                break;
            case "Super Jet":
                option[6] = 0.6f;
                break;
            case "Dance":
                option[2] = 1.7f;
                option[4] = 1.2f;
                break;
            case "Bee":
                option[0] = 2.5f;
                option[1] = 10f;
                option[6] = 1.3f;
                break;
            case "Alien":
                option[0] = 0.75f;
                option[1] = 6f;
                option[3] = 0.8f;
                option[7] = 0.8f;
                option[8] = 0.1f;
                break;
            case "Telephone":
                option[2] = 0.01f;
                option[4] = 2f;
                option[5] = 0.01f;
                break;
            case "Underwater":
                option[2] = 1.5f;
                option[4] = 1.25f;
                option[5] = 0.1f;
                option[8] = 0.3f;
                break;
            case "Death":
                option[0] = 0.7f;
                option[1] = -12f;
                option[3] = 0.75f;
                option[6] = 2.5f;
                break;
            case "Monster":
                option[1] = -10f;
                option[0] = 0.5f;
                option[6] = 2.5f;
                break;
            case "Mask":
                option[1] = -6f;
                option[2] = 0.4f;
                option[4] = 1.5f;
                option[5] = 0.4f;
                option[6] = 1.8f;
                break;
            case "Chipmunk":
                option[1] = 12f;
                option[0] = 1.5f;
                option[6] = 1.3f;
                break;
            case "Jazz":
                option[2] = 1.3f;
                option[4] = 0.8f;
                option[5] = 1.4f;
                break;
            case "Rock":
                option[2] = 1.5f;
                option[5] = 1.5f;
                break;
            case "Hip Hop":
                option[2] = 1.5f;
                option[5] = 1.4f;
                break;
            case "Megaphone":
                option[2] = 0.1f;
                option[4] = 1.4f;
                option[5] = 0.1f;
                option[6] = 4f;
                break;
            case "Classical":
                option[2] = 1.5f;
                option[4] = 0.8f;
                option[5] = 1.4f;
                break;
            case "Pop":
                option[2] = 0.9f;
                option[4] = 1.4f;
                option[5] = 0.8f;
                break;
            case "Folk":
                option[2] = 1.3f;
                option[5] = 0.9f;
                break;
            case "Bass Boost":
                option[2] = 4f;
                option[4] = 0.3f;
                option[5] = 0.3f;
                break;
            case "Mid Boost":
                option[2] = 0.3f;
                option[4] = 2f;
                option[5] = 0.3f;
                break;
            case "Treble Boost":
                option[2] = 0.3f;
                option[4] = 0.3f;
                option[5] = 3f;
                break;
            case "Helium":
                option[1] = 10f;
                option[6] = 1.3f;
                break;
            case "Heavy":
                option[2] = 1.4f;
                option[4] = 1.8f;
                break;
            case "Echo":
                option[7] = 0.7f;
                break;
            case "Karaoke":
                option[7] = 0.6f;
                option[3] = 0.5f;
                break;
            case "Cave":
                option[3] = 0.8f;
                break;
            case "Canyon":
                option[3] = 1f;
                break;
            default:
                break;
        }
        return option;
    }

    // Parser Custom Effect
    public static float[] processCustomItem(Context mContext) {
        // Every slot is filled below. The remap steps that follow read the scaled values, so they
        // must run after these reads.
        float[] effect = new float[9];

        effect[0] = Utils.getIntPreferences(mContext, "sbTempo") / 10f;
        // The pitch slider is centred on zero: a raw 50 gives 0, 0 gives -25 and 100 gives 25.
        effect[1] = (Utils.getIntPreferences(mContext, "sbPitch") / 2f) - 25f;
        effect[2] = Utils.getIntPreferences(mContext, "sbEcho") / 10f;
        effect[3] = Utils.getIntPreferences(mContext, "sbReverb") / 100f;
        effect[7] = Utils.getIntPreferences(mContext, "sbEchoMain") / 100f;
        effect[8] = Utils.getIntPreferences(mContext, "sbFilter") / 100f;
        effect[4] = Utils.getIntPreferences(mContext, "sbFlanger") / 10f;
        effect[5] = Utils.getIntPreferences(mContext, "sbGate") / 10f;
        effect[6] = Utils.getIntPreferences(mContext, "sbVolume") / 10f;

        // Volume (raw / 10) is remapped piecewise. Values up to 5 are divided by 5 into 0..1, and
        // values above 5 have 4 subtracted. A raw 30 gives 3 and then 0.6; a raw 100 gives 10 and
        // then 6; both branches give 1 at exactly 5.
        if (effect[6] > 5) {
            effect[6] = effect[6] - 4;
        } else {
            effect[6] = effect[6] / 5f;
        }

        // Tempo uses the same piecewise map as volume, so a raw 50 gives a tempo of 1.
        if (effect[0] > 5) {
            effect[0] = effect[0] - 4;
        } else {
            effect[0] = effect[0] / 5f;
        }

        // The comparison is flipped here, but at exactly 5 the else branch gives 5 - 4 = 1, which
        // is the same as 5 / 5, so the mapping still matches tempo and volume.
        if (effect[2] < 5) {
            effect[2] = effect[2] / 5f;
        } else {
            effect[2] = effect[2] - 4;
        }

        if (effect[4] < 5) {
            effect[4] = effect[4] / 5f;
        } else {
            effect[4] = effect[4] - 4;
        }

        if (effect[5] < 5) {
            effect[5] = effect[5] / 5f;
        } else {
            effect[5] = effect[5] - 4;
        }
        return effect;
    }

    // Text to Speech
    public static void textToFile(final Activity context, final TextToSpeech TTS, final String text) {
        try {
            // Every call writes to the same file name and overwrites the previous output.
            final String path = KeyUtils.SAVE_FILE_PATH + "recorded.wav";
            TTS.setPitch(1);
            TTS.setSpeechRate(0.9f);
            HashMap<String, String> hashMap = new HashMap<>();
            // The text itself is used as the utterance id, and the listener callbacks receive it
            // as their string argument.
            hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
            // The listener is installed before synthesis starts so the callbacks for this
            // utterance reach it. It replaces any listener set earlier on the shared engine.
            TTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    // The output path is saved under "PATH" before the activity restarts itself
                    // with its own intent and finishes the old instance, so the new instance can
                    // read the path.
                    LoadingDialog.cancelDialog();
                    Utils.setStringPreferences(context, "PATH", path);
                    context.startActivity(context.getIntent());
                    context.finish();
                }

                @Override
                public void onError(String s) {
                    LoadingDialog.cancelDialog();
                    // The engine calls back on its own thread; a toast needs the main thread.
                    context.runOnUiThread(() -> Toast.makeText(context.getApplicationContext(), "error", Toast.LENGTH_LONG).show());
                    context.startActivity(context.getIntent());
                    context.finish();
                }

                @Override
                public void onStop(String s, boolean interrupted) {
                    // An interrupted or stopped utterance is handled the same way as an error: the
                    // dialog is dismissed, an error toast is shown and the activity is restarted.
                    LoadingDialog.cancelDialog();
                    // The engine calls back on its own thread; a toast needs the main thread.
                    context.runOnUiThread(() -> Toast.makeText(context.getApplicationContext(), "error", Toast.LENGTH_LONG).show());
                    context.startActivity(context.getIntent());
                    context.finish();
                }
            });

            // The dialog is shown before any work is queued, and each of the done, error and stop
            // callbacks dismisses it.
            LoadingDialog.showDialog(context);
            // QUEUE_FLUSH drops anything already queued and speaks the text aloud. The next call
            // then synthesizes the same text into the file at path.
            TTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            TTS.synthesizeToFile(text, hashMap, path);
        } catch (Exception e) {
            // Only exceptions thrown synchronously during setup land here; failures during
            // synthesis arrive through onError instead.
            Toast.makeText(context, "error", Toast.LENGTH_LONG).show();
        }
    }

    //Get Album art
    public static void getAudioAlbumImageContentUri(Context context, ImageView mImage, String patch, RequestOptions option) {
        // The URI is resolved synchronously on the calling thread, which may run a MediaStore
        // query, before Glide loads it into the view with the caller's options.
        Glide.with(context).load(getAlbumImage(context, patch)).apply(option).into(mImage);
    }

    public static Uri getAlbumImage(Context context, String patch) {

        // A cached URI string is looked up under "PATH_" plus the file path, and the MediaStore
        // query runs only when it is empty.
        String uriString = Utils.getStringPref(context, "PATH_" + patch);
        try {
            if (uriString.equals("")) {
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID
                };
                // The path is bound through the placeholder, so its characters are matched
                // literally against the DATA column and not read as SQL.
                String selection = MediaStore.Audio.Media.DATA + "=" + "?";
                String[] selectionArgs = new String[]{patch};
                ContentResolver res = context.getContentResolver();
                Cursor c = res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                long albumID;
                // Only the first matching row is used.
                if (c != null && c.moveToFirst()) {
                    albumID = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumID);
                    Utils.setStringPref(context, "PATH_" + patch,
                            albumArtUri.toString());
                    uriString = albumArtUri.toString();
                }
                // When no row matches, nothing is cached, so the query runs again on the next call
                // for the same path.
                if (c != null) c.close();
            }
        } catch (Exception e) {

            // The exception is only logged, and whatever string is held at that point is parsed
            // and returned.
            e.printStackTrace();
        }

        return Uri.parse(uriString);
    }

    // Sort List file
    public static void sortList(File[] result) {
        // An in-place bubble sort that orders files by lastModified, newest first. Each pass moves
        // the oldest remaining file to the end of the unsorted part, and files with equal times
        // keep their relative order.
        for (int n = 0; n < result.length; n++)
            for (int i = 1; i < result.length - n; ++i) {
                if (result[i - 1].lastModified() < result[i].lastModified()) {
                    File tmp;
                    tmp = result[i - 1];
                    result[i - 1] = result[i];
                    result[i] = tmp;
                }
            }
    }

    public static int[] getTime(Context context, String timeStamp, int duration) {
        // When no seek pair is stored for this timestamp, the whole range from 0 to duration is
        // returned.
        int[] intArray = new int[]{0, duration};
        String cTime = Utils.getStringPref(context, "SEEK_TIME" + timeStamp);
        if (!cTime.equals("")) {
            String[] parts = cTime.split("_");
            // The stored form is "start_end", so "1500_9000" gives {1500, 9000}. The value must
            // contain '_', or parts[1] is out of bounds.
            intArray = new int[]{Utils.getInt(parts[0]), Utils.getInt(parts[1])};
        }
        return intArray;
    }

    public static int[] getTime(String time) {
        String[] parts = time.split("_");
        // The same split as above without the preference lookup, so the input must also contain
        // '_'.
        return new int[]{Utils.getInt(parts[0]), Utils.getInt(parts[1])};
    }

    public static boolean isSkipFile(String patch) {
        // The comparison is exact string equality against the two record paths, so a path that
        // differs only by a trailing separator is not matched.
        return KeyUtils.RECORD_VIDEO_PATH.equals(patch) || KeyUtils.RECORD_FILE_PATH.equals(patch);
    }
}
