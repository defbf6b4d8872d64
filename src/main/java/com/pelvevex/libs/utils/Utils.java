/*
 * Gathers static helpers around one private SharedPreferences store named after the package. Typed
 * getters default to 0, false or "", the first-launch flag defaults to true, and list preferences
 * are JSON array strings that grow by one value per append. The parsers trim their input and
 * return 0 on any failure, and the formatters use Locale.US so the digits have a fixed form. Apart
 * from the store, the only state is the time of the last back press, which doubleBack reads and
 * writes.
 */
package com.pelvevex.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Preferences, number parsing, time and size formatting, and device queries. Every preference
 * getter and setter, whichever name it has, works on the same store and key.
 */
public class Utils {
    private static final String FIRST_TIME_LAUNCH = "FIRST_TIME_LAUNCH";
    /**
     * Epoch milliseconds of the previous back press. It starts at 0, so the first press after the
     * process starts always shows the toast.
     */
    private static long mBackPressed;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getIntPreferences(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringPref(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPreferences(Context context, String key) {
        return getStringPref(context, key);
    }

    public static void setStringPreferences(Context context, String key, String value) {
        setStringPref(context, key, value);
    }

    /**
     * Defaults to true, unlike getBooleanPreferences, so a fresh install counts as a first launch
     * until setFirstTimeLauch(false) is stored.
     */
    public static boolean getFirstTimeLauch(Context context) {
        return getPreferences(context).getBoolean(FIRST_TIME_LAUNCH, true);
    }

    public static void setFirstTimeLauch(Context context, boolean isFirstTime) {
        getPreferences(context).edit().putBoolean(FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    /**
     * The list is stored as a JSON array string, oldest entry first.
     */
    public static ArrayList<String> getArrayPref(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = getStringPref(context, key);
        // A key that was never set reads as "" and gives an empty list. Text that is not a JSON
        // array makes the constructor throw before anything is added, so it is logged and also
        // gives an empty list.
        if (!json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Appends value to the end of the stored list.
     */
    public static void setArrayPref(Context context, String key, String value) {
        // Reads the whole array, appends and rewrites it on every call, so a duplicate value is
        // kept as a second entry and each append costs the full list. For example, ["a"] plus "b"
        // stores ["a","b"].
        JSONArray jsonArray = new JSONArray(getArrayPref(context, key));
        jsonArray.put(value);
        setStringPref(context, key, jsonArray.toString());
    }

    /**
     * Trims first, so " 42 " gives 42. Null, empty, non-numeric or out-of-range text all give 0,
     * because every exception is caught, including the NullPointerException that trim throws on
     * null.
     */
    public static int getInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Follows the same rules as getInt: " 90000000000 " gives that long, and anything that cannot
     * be parsed gives 0.
     */
    public static long getLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Follows the same rules as getInt: " 1.5 " gives 1.5, and null or non-numeric text gives 0.
     */
    public static float getFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 3565158 gives "3.4 MB"; below 1024 the count is given in bytes.
     */
    public static String convertByte(long bytes) {
        if (bytes < 1024) return bytes + " B";
        // exp counts the whole powers of 1024 through a change of log base. For 3565158 the ratio
        // is about 2.18, so exp is 2, the value is divided by 1024², and the unit letter is
        // "KMGTPE" at index 1.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * mm:ss, where the minutes go past 59 for long files: 75000 gives "01:15".
     */
    public static String convertMilisecondToHours(long milliseconds) {
        // Keeps whole seconds only and drops the remainder below 1000 ms, so 59999 gives "00:59".
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * HH:mm:ss, a form ffmpeg reads for -ss and -t: 3725000 gives "01:02:05".
     */
    public static String convertMilisecondToFullHour(long milliseconds) {
        // Hours are not capped at 24; only minutes and seconds wrap at 60.
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The seek-jump label, mm:ss: 35000 gives "00:35".
     */
    public static String convertMilisecondToMinuteWard(int milliseconds) {
        return convertMilisecondToHours(milliseconds);
    }

    public static String convertMilisecondToDate(long milliseconds) {
        // Makes a new formatter on each call, so the method can be used from several threads even
        // though SimpleDateFormat instances are not thread-safe. It uses the device's default
        // locale and time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * Duration in milliseconds, or 0 when the file can't be read or has no duration.
     */
    public static int getFileDuration(String path) {
        // Duration metadata that is missing or non-numeric goes through getInt and becomes 0. The
        // finally block releases the retriever whether setDataSource throws or not.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return getInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Frees a metadata retriever on every path; its release() declares IOException from API 29 on.
     */
    public static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device's output sample rate, 48000 when it doesn't say.
     */
    public static int getSamplerate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String samplerate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        if (samplerate == null) samplerate = "48000";
        return Integer.parseInt(samplerate);
    }

    /**
     * The device's output frames per buffer, 480 when it doesn't say.
     */
    public static int getBufferSize(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String buffersize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        if (buffersize == null) buffersize = "480";
        return Integer.parseInt(buffersize);
    }

    /**
     * True when a wired headset or headphones, or a Bluetooth A2DP headset, is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isHeadPhone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * A random int in [start, end) that is not in exclude; start when every value is excluded.
     */
    public static int getRandomWithExclusion(int start, int end, ArrayList<Integer> exclude) {
        // Builds the full candidate list, so the cost grows with end - start times the size of
        // exclude. For start 0, end 5 and exclude [1,3], the result is 0, 2 or 4 with equal
        // chance. An empty range (end <= start) also returns start.
        ArrayList<Integer> candidates = new ArrayList<>();
        for (int i = start; i < end; i++) {
            if (!exclude.contains(i)) candidates.add(i);
        }
        if (candidates.isEmpty()) return start;
        return candidates.get(new Random().nextInt(candidates.size()));
    }

    /**
     * The first press shows a toast; a second press within two seconds finishes the activity.
     */
    public static void doubleBack(Activity activity) {
        long now = System.currentTimeMillis();
        // A press within 2000 ms of the previous one finishes the activity: presses at t and
        // t+1500 exit, while presses at t and t+2500 show the toast twice. The time is stored
        // after either branch, so every press restarts the window.
        if (mBackPressed + 2000 > now) {
            activity.finish();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
        mBackPressed = now;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Falls back to a new detached View, so getWindowToken is never called on null when
        // nothing has focus.
        if (view == null) view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth(Activity activity) {
        // Reads the activity's own display metrics. The no-argument overloads read
        // Resources.getSystem() instead and need no context.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int convertDpToPixels(int dp, Context context) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
