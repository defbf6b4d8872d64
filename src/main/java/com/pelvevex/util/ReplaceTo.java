/*
 * Starts the main, splash and video screens with intents that set NEW_TASK and also CLEAR_TOP,
 * except MainPage in record mode. videoPage passes the playlist through the static Global.sList
 * rather than the intent, so only the start index travels as the "pos" extra.
 */
package com.pelvevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.SplashActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.model.SongModel;

import java.util.ArrayList;

public class ReplaceTo {

    public static void MainPage(Activity activity, boolean isRecord) {
        Intent intent = new Intent().setClass(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP is added only when isRecord is false. The same value is also sent as the
        // "isRecord" extra.
        if (!isRecord) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isRecord", isRecord);
        activity.startActivity(intent);
    }

    public static void SplashPage(Context context) {
        Intent intent = new Intent().setClass(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void videoPage(Context context, SongModel model, ArrayList<SongModel> songModelArrayList) {
        Intent intent = new Intent();
        intent.setClass(context, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Keeps only MUSIC or VIDEOS entries and finds model's place in that filtered list by
        // mDir; with duplicates, the last match wins. For example, [music A, other B, video C]
        // with model C gives [A, C] and pos 1. If nothing matches, the list becomes just model at
        // index 0.
        int posItem = 0;
        boolean hasValue = false;
        ArrayList<SongModel> listMusic = new ArrayList<>();
        for (int i = 0; i < songModelArrayList.size(); i++) {
            if (songModelArrayList.get(i).mType.equals(KeyUtils.VIDEOS) || songModelArrayList.get(i).mType.equals(KeyUtils.MUSIC)) {
                listMusic.add(songModelArrayList.get(i));
                if (songModelArrayList.get(i).mDir.equals(model.mDir)) {
                    hasValue = true;
                    posItem = listMusic.size() - 1;
                }
            }
        }
        if (!hasValue) {
            listMusic = new ArrayList<>();
            listMusic.add(model);
            posItem = 0;
        }
        Global.sList = listMusic;
        intent.putExtra("pos", posItem);
        context.startActivity(intent);
    }

}
