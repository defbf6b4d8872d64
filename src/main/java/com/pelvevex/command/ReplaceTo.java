/*
 * Starts MainActivity from the given activity in a new task and passes whether recording is on as
 * the boolean extra isRecord.
 */
package com.pelvevex.command;

import android.app.Activity;
import android.content.Intent;

import com.pelvevex.activity.MainActivity;

public class ReplaceTo {

    public static void MainPage(final Activity activity, boolean isRecord) {
        Intent nextIntent = new Intent().setClass(activity, MainActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Activities above an existing MainActivity are cleared only when not recording.
        if (!isRecord)
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextIntent.putExtra("isRecord", isRecord);
        activity.startActivity(nextIntent);
    }
}
