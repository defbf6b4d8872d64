/*
 * Turns files in a folder into list models and fills the search box with its history. getMusic
 * lists one directory's direct children, keeps names ending in a music or video suffix from
 * KeyUtils, drops the recording file, and builds each SongModel through getMusicSong. getMusicItem
 * builds an ItemModel with formatted text in place of raw duration. Both model builders open one
 * MediaMetadataRetriever per file and release it in finally. showAutoTest stands apart and creates
 * a Handler, so it must run on a thread with a Looper.
 */
package com.pelvevex.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.pelvevex.adapter.CustomAutoCompleteAdapter;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;

public class MainUtils {

    /**
     * Name, path and size are set outside the try, so they are filled even when the file cannot be
     * read. Duration and type are set only after setDataSource succeeds. Type starts as VIDEOS and
     * becomes MUSIC on the first music suffix; for example, "a.m4a" matches ".M4A".
     */
    public static SongModel getMusicSong(File song) {
        SongModel songModel = new SongModel();
        songModel.mName = song.getName();
        songModel.mDir = song.getPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(song.getAbsolutePath());

            // The duration metadata comes back as a string of milliseconds, and Utils.getInt turns
            // it into the int stored in mTime.
            int durationInMillis = Utils.getInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            songModel.mTime = durationInMillis;
            songModel.mType = KeyUtils.VIDEOS;

            for (int i = 0; i < KeyUtils.MUSIC_TYPE.length; i++) {
                if (song.getName().toUpperCase().endsWith(KeyUtils.MUSIC_TYPE[i])) {
                    songModel.mType = KeyUtils.MUSIC;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the retriever is released for every file
            // scanned.
            Utils.release(retriever);
        }
        songModel.mSizeText = Utils.convertByte(song.length());
        return songModel;
    }

    public static ArrayList<SongModel> getMusic(String dir) {
        ArrayList<SongModel> listSong = new ArrayList<>();
        File f = new File(dir);
        // listFiles returns null when dir is not a readable directory. That case and an empty
        // folder both give an empty list.
        File[] songs = f.listFiles();
        if (songs != null && songs.length > 0) {
            FileProcessingUtils.sortList(songs);
            for (File song : songs) {
                boolean isMusic = false;
                for (int i = 0; i < KeyUtils.MUSIC_TYPE.length; i++) {
                    if (song.getName().toUpperCase().endsWith(KeyUtils.MUSIC_TYPE[i])) {
                        isMusic = true;
                        break;
                    }
                }
                if (!isMusic) {
                    for (int i = 0; i < KeyUtils.VIDEO_TYPE.length; i++) {
                        if (song.getName().toUpperCase().endsWith(KeyUtils.VIDEO_TYPE[i])) {
                            isMusic = true;
                            break;
                        }
                    }
                }
                // The exact String match keeps the file at KeyUtils.RECORD_FILE_PATH out of the
                // result, even though its .WAV suffix qualifies.
                if (isMusic && !song.getPath().equals(KeyUtils.RECORD_FILE_PATH))
                    listSong.add(getMusicSong(song));
            }
        }
        return listSong;
    }

    public static ItemModel getMusicItem(File song) {
        ItemModel songModel = new ItemModel();
        songModel.mTitle = song.getName();
        songModel.mPath = song.getPath();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(song.getAbsolutePath());
            // A missing duration entry gives "0"; otherwise the string is parsed as milliseconds
            // and formatted. A read failure, or a non-numeric value that makes parseLong throw,
            // lands in the catch and gives "00:00".
            songModel.mTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (songModel.mTime == null) songModel.mTime = "0";
            else songModel.mTime = Utils.convertMilisecondToHours(Long.parseLong(songModel.mTime));

            songModel.mType = KeyUtils.VIDEOS;

            for (int i = 0; i < KeyUtils.MUSIC_TYPE.length; i++) {
                if (song.getName().toUpperCase().endsWith(KeyUtils.MUSIC_TYPE[i])) {
                    songModel.mType = KeyUtils.MUSIC;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            songModel.mTime = "00:00";
        } finally {
            Utils.release(retriever);
        }
        songModel.mSize = Utils.convertByte(song.length());
        return songModel;
    }

    /**
     * Acts only when the box is empty. The stored history is copied in reverse, so the entry
     * stored last is listed first. Threshold 0 lets the drop-down open with nothing typed.
     */
    public static void showAutoTest(Context context, AutoCompleteTextView mEtSearch) {
        if (mEtSearch.getText().toString().equals("")) {
            ArrayList<String> listSearch = Utils.getArrayPref(context, KeyUtils.SEARCH_LOG);
            ArrayList<String> listSearch2 = new ArrayList<>();
            for (int i = listSearch.size() - 1; i >= 0; i--) {
                listSearch2.add(listSearch.get(i));
            }

            CustomAutoCompleteAdapter customAutoCompleteAdapter = new CustomAutoCompleteAdapter(context,
                    R.layout.group_simple_text, listSearch2);
            mEtSearch.setAdapter(customAutoCompleteAdapter);
            mEtSearch.setThreshold(0);

            // The Handler uses the calling thread's Looper, so showDropDown runs in a later
            // message, after the adapter is set. A BadTokenException, thrown when the window
            // cannot host the popup, is caught and only logged.
            final Handler handler = new Handler();
            handler.post(() -> {
                try {
                    mEtSearch.showDropDown();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            });

        }
    }
}
