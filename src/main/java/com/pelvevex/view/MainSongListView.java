/*
 * Runs the main screen's two horizontal song lists, one for audio and one for video, along with
 * the search field, the favourite icon and the play-audio and play-video switches in the drawer
 * header. Song data is read from the shared Global.mDB database. The lists show either the whole
 * library, where the audio list begins with playlist entries from getRecordedRecentPlaylists, or
 * the contents of one folder. The open folder's name is kept in the SAVE_SONG_LIST preference so
 * the next launch can reopen it. The constructor opens the database if needed, builds the adapters
 * and picks the starting view. While TaskSaveGetList scans in the background, isGettingList blocks
 * updateList and the switches; row edits write to the database first and then patch the in-memory
 * lists and adapters in place.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.adapter.SongListAdapter;
import com.pelvevex.data.Database;
import com.pelvevex.data.ProcessData;
import com.pelvevex.dialog.CustomDialog;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.Global;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.MainUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also acts as the click listener for the favourite and search icons; the constructor registers
 * both.
 */
public class MainSongListView implements View.OnClickListener {
    /**
     * mAudioData holds the leading non-song entries followed by songs, mVideoData holds only
     * songs, and mAudioDefaultData holds the leading audio entries so counts and offsets can skip
     * them. Many methods replace these lists with new instances, so a caller that kept an older
     * reference will not see later loads.
     */
    public ArrayList<SongModel> mAudioData, mVideoData, mAudioDefaultData;
    /**
     * Handed out by mPartSongData and reset to empty whenever the matching song list is reloaded.
     */
    public ArrayList<Integer> mPartAudioData, mPartVideoData;
    private SongListAdapter mAudioAdapter, mVideoAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView rvAudioList, rvVideoList;
    private final ProgressBar pbLoadList;
    public AutoCompleteTextView etSearch;
    private final TextView tvCountSongs;
    private final ImageView imgFav, imgSearch;
    /**
     * Name of the folder whose contents fill the audio list, or "" in the library view;
     * FILE_IN_PLAYLIST removals delete from this playlist.
     */
    private String mPlaylistName = "";
    private final SwitchCompat sPlayVideo;
    private final SwitchCompat sPlayAudio;
    private final DrawerLayout drawer;
    private final Activity mActivity;
    private final LinearLayout llAMOption;
    /**
     * True from the scan's onPreExecute until its onPostExecute; both run on the main thread, so
     * it needs no locking.
     */
    private boolean isGettingList;
    /**
     * Read from the intent's isRecord extra. When true, the view opens "Edited files" and
     * refreshData does nothing.
     */
    private final boolean misRecordPage;

    /**
     * Returns the live list rather than a copy, so changes made through it affect the adapters'
     * data.
     */
    public ArrayList<SongModel> mSongData(boolean isAudioList) {
        return isAudioList ? mAudioData : mVideoData;
    }

    /**
     * Builds a new list on every call, so callers may change it freely; only its size and order
     * matter to the counting methods.
     */
    public ArrayList<SongModel> mSongDefaultData(boolean isAudioList) {
        // The leading non-song entries: the VIEW_AS_LIST marker SongListAdapter.swap puts first,
        // then, in the audio list only, the folders or the Back item.
        ArrayList<SongModel> defaults = isAudioList ? new ArrayList<>(mAudioDefaultData) : new ArrayList<>();
        ArrayList<SongModel> data = mSongData(isAudioList);
        // The marker goes in at index 0 to match its place in the list. Example: a library view
        // with the marker and two playlists yields [marker, p1, p2], size 3.
        if (!data.isEmpty() && "VIEW_AS_LIST".equals(data.get(0).mType)) defaults.add(0, data.get(0));
        return defaults;
    }

    public ArrayList<Integer> mPartSongData(boolean isAudioList) {
        return isAudioList ? mPartAudioData : mPartVideoData;
    }

    /**
     * Recreates only the part list for the chosen side; the other one is left as it is.
     */
    public void initList(boolean isAudioList) {
        if (isAudioList) {
            mPartAudioData = new ArrayList<>();
        } else {
            mPartVideoData = new ArrayList<>();
        }
    }

    /**
     * Must run after the activity's layout is set, because every view is looked up by id and the
     * switches come from header view 0 of the navigation drawer.
     */
    public MainSongListView(Activity activity) {
        mActivity = activity;
        rvAudioList = activity.findViewById(R.id.rvSongList);
        rvVideoList = activity.findViewById(R.id.rvVideoList);
        pbLoadList = activity.findViewById(R.id.pbLoadList);
        tvCountSongs = activity.findViewById(R.id.tvCountSongs);
        imgFav = activity.findViewById(R.id.imgFav);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        drawer = activity.findViewById(R.id.drawer_layout);
        sPlayVideo = navigationView.getHeaderView(0).findViewById(R.id.sPlayVideo);
        sPlayAudio = navigationView.getHeaderView(0).findViewById(R.id.sPlayAudio);
        mSwipeRefreshLayout = activity.findViewById(R.id.swipeRefreshLayout);
        etSearch = activity.findViewById(R.id.etSearch);
        imgSearch = activity.findViewById(R.id.imgSearch);
        llAMOption = activity.findViewById(R.id.llAMOption);
        // A database is created when none exists, or recreated when its local database has been
        // closed; the table is created only when isDataExist reports no data.
        if (Global.mDB == null) {
            Global.mDB = new Database(activity.getApplicationContext());
            Global.mDB.openOrCreateLocalDatabase();
            if (!Global.mDB.isDataExist()) {
                Global.mDB.createTable();
            }
        } else if (Global.mDB.mLocalDatabase != null && !Global.mDB.mLocalDatabase.isOpen()) {
            Global.mDB = new Database(activity.getApplicationContext());
            Global.mDB.openOrCreateLocalDatabase();
            if (!Global.mDB.isDataExist()) {
                Global.mDB.createTable();
            }
        }
        mAudioData = new ArrayList<>();
        mAudioDefaultData = new ArrayList<>();
        mAudioData = new ArrayList<>();
        mPartVideoData = new ArrayList<>();
        mVideoData = new ArrayList<>();
        misRecordPage = mActivity.getIntent().getBooleanExtra("isRecord", false);
        if (misRecordPage) {
            // The adapters must exist before updateList runs, since it calls mAudioAdapter.swap.
            intList();
            updateList("Edited files", "FOLDER");
        } else {
            // A saved folder name exists: the video list gets the whole library filtered by the
            // search text, while the audio list is replaced by that folder's contents.
            if (!Utils.getStringPref(activity.getApplicationContext(), "SAVE_SONG_LIST").equals("")) {
                intList();
                mVideoData = Global.mDB.getSongs(etSearch.getText().toString(), false);
                mVideoAdapter.swap(mVideoData);
                updateList(Utils.getStringPref(activity.getApplicationContext(), "SAVE_SONG_LIST"), "FOLDER");
            } else {
                // Library view: rows already in the database are shown at once, and after 100 ms
                // refreshData starts a rescan that reloads both lists.
                initAllSongData();
                intList();
                new Handler().postDelayed(this::refreshData, 100);
            }
        }
        imgFav.setOnClickListener(this);
        TouchEffectUtils.attach(imgFav);
        // The favourite icon reflects whichever song path is stored in the PATH preference.
        changeFavoriteUI(Utils.getStringPref(activity.getApplicationContext(), "PATH"));
        initSwitch();
        TouchEffectUtils.attach(imgSearch);
        imgSearch.setOnClickListener(this);
        setEvent();
    }

    /**
     * Each adapter is bound to the list instance current at this moment; later reloads hand their
     * new lists over through swap.
     */
    private void intList() {
        // The orientation is read once here and passed to both adapters, so a rotation needs a new
        // instance of this view to change it.
        boolean isLandscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LinearLayoutManager mLayout = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mAudioAdapter = new SongListAdapter(mActivity, mAudioData, true, isLandscape);
        rvAudioList.setLayoutManager(mLayout);
        rvAudioList.setAdapter(mAudioAdapter);

        LinearLayoutManager mLayout2 = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mVideoAdapter = new SongListAdapter(mActivity, mVideoData, false, isLandscape);
        rvVideoList.setLayoutManager(mLayout2);
        rvVideoList.setAdapter(mVideoAdapter);
    }

    /**
     * Rebuilds the library view from the database, with songs filtered by the current search text.
     * It does not touch the adapters, so each caller must swap afterwards.
     */
    private void initAllSongData() {
        mPartAudioData = new ArrayList<>();
        mAudioData = new ArrayList<>();
        mAudioDefaultData = new ArrayList<>();
        mAudioDefaultData.addAll(Global.mDB.getRecordedRecentPlaylists());
        mAudioData.addAll(mAudioDefaultData);
        mAudioData.addAll(Global.mDB.getSongs(etSearch.getText().toString(), true));
        mPartVideoData = new ArrayList<>();
        mVideoData = new ArrayList<>();
        mVideoData.addAll(Global.mDB.getSongs(etSearch.getText().toString(), false));
    }

    /**
     * Only the default entries and part lists are reset here; the song lists are refilled in
     * TaskSaveGetList.onPostExecute once the scan ends. Each call starts a new task.
     */
    public void refreshData() {
        if (!misRecordPage) {
            mPartAudioData = new ArrayList<>();
            mAudioDefaultData = new ArrayList<>();
            mAudioDefaultData.addAll(Global.mDB.getRecordedRecentPlaylists());
            mPartVideoData = new ArrayList<>();
            new TaskSaveGetList().execute();
        }
    }

    /**
     * Toggles the current song's membership in Favourite and refreshes the icon. In the library
     * view both lists are then rebuilt from the database; inside a folder they are left as they
     * are.
     */
    public void onClick(View view) {
        if (view == imgFav) {
            changeFavData(Utils.getStringPref(mActivity.getApplicationContext(), "PATH"));
            changeFavoriteUI(Utils.getStringPref(mActivity.getApplicationContext(), "PATH"));
            if (Utils.getStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST").equals("")) {
                initAllSongData();
                mAudioAdapter.swap(mAudioData);
                mVideoAdapter.swap(mVideoData);
            }
        } else if (view == imgSearch) {
            // A hidden field means the icon opens search; otherwise changeSearch(false) clears or
            // closes it.
            changeSearch(etSearch.getVisibility() == View.GONE);
        }
    }

    /**
     * With no saved folder, the record list dialog opens only when isPlayingRecord is false. With
     * a saved folder, the folder is reloaded, scrolled to the top and the dialog is shown,
     * provided the database reports data.
     */
    public void refreshRecordFolder(boolean isPlayingRecord) {
        if (Utils.getStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST").equals("")) {
            if (!isPlayingRecord) {
                ViewDialog.showRecordList(mActivity, MainUtils.getMusic(KeyUtils.SAVE_FILE_PATH));
            }
        } else if (Global.mDB != null) {
            if (Global.mDB.isDataExist()) {
                updateList(Utils.getStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST"), "FOLDER");
                rvAudioList.scrollToPosition(0);
                ViewDialog.showRecordList(mActivity, MainUtils.getMusic(KeyUtils.SAVE_FILE_PATH));
            }
        }
    }

    /**
     * Closing takes two steps: if the field holds text, the first call empties it and reloads the
     * full library while the field stays open; a call with an empty field hides the keyboard and
     * the field and brings back llAMOption.
     */
    public void changeSearch(boolean isSearch) {
        if (isSearch) {
            imgSearch.setImageResource(R.drawable.icon_clear);
            etSearch.setVisibility(View.VISIBLE);
            llAMOption.setVisibility(View.GONE);
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and it works only because
            // the field took focus just before.
            imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if (!etSearch.getText().toString().equals("")) {
                etSearch.setText("");
                initAllSongData();
                mAudioAdapter.swap(mAudioData);
                mVideoAdapter.swap(mVideoData);
                // getVideoSize() + getAudioSize() is added as two ints before the string is
                // joined, because evaluation runs left to right. For example, 4 videos and 10
                // songs give "14 songs", not "410 songs".
                tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
            } else {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                imgSearch.setImageResource(R.drawable.icon_search);
                etSearch.setVisibility(View.GONE);
                llAMOption.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the search text under SEARCH_LOG and hides the keyboard. Non-empty text fills both
     * lists with matching songs only, with no playlist entries; empty text restores the full
     * library view.
     */
    public void changeList() {
        Utils.hideKeyboard(mActivity);
        Utils.setArrayPref(mActivity.getApplicationContext(), "SEARCH_LOG", etSearch.getText().toString());
        if (!etSearch.getText().toString().equals("")) {
            mPartAudioData = new ArrayList<>();
            mAudioData = new ArrayList<>();
            mAudioDefaultData = new ArrayList<>();
            mAudioData.addAll(Global.mDB.getSongs(etSearch.getText().toString(), true));
            mPartVideoData = new ArrayList<>();
            mVideoData = new ArrayList<>();
            mVideoData.addAll(Global.mDB.getSongs(etSearch.getText().toString(), false));
        } else {
            initAllSongData();
        }
        mAudioAdapter.swap(mAudioData);
        mVideoAdapter.swap(mVideoData);
        tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
    }

    /**
     * Scrolls each list to its first item whose mDir equals path. A null path throws inside
     * equals; that exception is caught and printed, so neither list moves.
     */
    public void scrollToCurSong(String path) {
        try {
            for (int i = 0; i < mAudioData.size(); i++) {
                // Null items are skipped in the audio list, which can hold entries besides songs.
                if (mAudioData.get(i) != null && path.equals(mAudioData.get(i).mDir)) {
                    rvAudioList.scrollToPosition(i);
                    break;
                }
            }
            for (int j = 0; j < mVideoData.size(); j++) {
                if (path.equals(mVideoData.get(j).mDir)) {
                    rvVideoList.scrollToPosition(j);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first item with this path in the chosen list. When the path is null
     * or not found, it falls back to initPosInList, the first real song.
     */
    public int getSongPosInList(String path, boolean isAudioList) {
        if (path != null) {
            if (isAudioList && mAudioData != null) {
                for (int i = 0; i < mAudioData.size(); i++) {
                    if (path.equals(mAudioData.get(i).mDir)) {
                        return i;
                    }
                }
            } else if (mVideoData != null) {
                for (int i = 0; i < mVideoData.size(); i++) {
                    if (path.equals(mVideoData.get(i).mDir)) {
                        return i;
                    }
                }
            }
        }
        return initPosInList(isAudioList);
    }

    /**
     * Removes the first match from each list and updates the count. The database row is deleted
     * only when the path is found in a list.
     */
    public void removeItem(String path) {
        for (int i = 0; i < mAudioData.size(); i++) {
            if (path.equals(mAudioData.get(i).mDir)) {
                mAudioData.remove(i);
                mAudioAdapter.notifyItemRemoved(i);
                tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
                Global.mDB.deleteSong(path);
                break;
            }
        }
        for (int j = 0; j < mVideoData.size(); j++) {
            if (path.equals(mVideoData.get(j).mDir)) {
                mVideoData.remove(j);
                mVideoAdapter.notifyItemRemoved(j);
                tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
                Global.mDB.deleteSong(path);
                break;
            }
        }
    }

    /**
     * For FOLDER, "Recents" clears the recents and any other name deletes the whole playlist (the
     * "ALL" argument), after which the entry matched by mName is removed. For FILE_IN_PLAYLIST,
     * the path is removed only from the open playlist, mPlaylistName.
     */
    public void removePlaylist(String type, String name, String path) {
        if (type.equals("FOLDER")) {
            if (name.equals("Recents")) {
                Global.mDB.deleteRecent("ALL");
            } else {
                Global.mDB.deletePlaylist(name, "ALL");
            }
            for (int i = 0; i < mAudioData.size(); i++) {
                if (name.equals(mAudioData.get(i).mName)) {
                    mAudioData.remove(i);
                    mAudioAdapter.notifyItemRemoved(i);
                    // The default entries are reloaded so getAudioSize and initPosInList subtract
                    // the new, smaller count.
                    mAudioDefaultData = new ArrayList<>();
                    mAudioDefaultData.addAll(Global.mDB.getRecordedRecentPlaylists());
                    tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
                    break;
                }
            }
            for (int j = 0; j < mVideoData.size(); j++) {
                if (name.equals(mVideoData.get(j).mName)) {
                    mVideoData.remove(j);
                    mVideoAdapter.notifyItemRemoved(j);
                    tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
                    break;
                }
            }
        } else if (type.equals("FILE_IN_PLAYLIST")) {
            Global.mDB.deletePlaylist(mPlaylistName, path);
            for (int i = 0; i < mAudioData.size(); i++) {
                if (path.equals(mAudioData.get(i).mDir)) {
                    mAudioData.remove(i);
                    mAudioAdapter.notifyItemRemoved(i);
                    tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs - " + mPlaylistName);
                    break;
                }
            }
            for (int j = 0; j < mVideoData.size(); j++) {
                if (path.equals(mVideoData.get(j).mDir)) {
                    mVideoData.remove(j);
                    mVideoAdapter.notifyItemRemoved(j);
                    tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs - " + mPlaylistName);
                    break;
                }
            }
        }
    }

    public void shareSongs(String[] data) {
        String shareType = "audio/*";
        if (data[2].equals("Music") || data[2].equals("Videos") || data[2].equals("FILE_IN_PLAYLIST")) {
            String path = data[1];
            if (data[2].equals("Videos")) {
                shareType = "video/*";
            }
            OpenFileUtils.share(mActivity, path, shareType);
        } else if (data[2].equals("FOLDER")) {
            ArrayList<String> listPath = new ArrayList<>();
            ArrayList<SongModel> mData;
            // For example, data[2] = "FOLDER" with data[3] = "Recents" shares every recent path;
            // any other name shares that playlist's paths.
            if (data[3].equals("Recents")) {
                mData = new ArrayList<>(Global.mDB.getRecents(""));
            } else {
                mData = new ArrayList<>(Global.mDB.getPlaylist(data[3], ""));
            }
            for (SongModel song : mData) {
                listPath.add(song.mDir);
            }
            OpenFileUtils.shareMulti(mActivity, listPath, shareType);
        }
    }

    /**
     * Index of the first real song: just past the leading default entries.
     */
    public int initPosInList(boolean isAudioList) {
        int position = 0;
        // When mAudioDefaultData is null, 0 is returned for either list. Example: an audio list
        // [marker, Back, song1, …] gives 2.
        if (mAudioDefaultData != null) {
            position = mSongDefaultData(isAudioList).size();
            if (getSongSize(isAudioList) < 0) {
                position = 0;
            }
        }
        return position;
    }

    public int getSongSize(boolean isAudioList) {
        return isAudioList ? getAudioSize() : getVideoSize();
    }

    /**
     * Subtracts only the VIEW_AS_LIST marker when the list starts with one, since the video list
     * holds no other leading entries. Example: a marker and 8 songs give 9 - 1 = 8.
     */
    public int getVideoSize() {
        return mVideoData.size() - mSongDefaultData(false).size();
    }

    /**
     * The audio list starts with mSongDefaultData(true).size() non-song entries (the marker, then
     * playlists or a single Back item), so they are subtracted. With 3 such entries and 10 songs,
     * mAudioData has 13 items and this returns 10.
     */
    public int getAudioSize() {
        return mAudioData.size() - mSongDefaultData(true).size();
    }

    /**
     * Ignored with a toast while a scan runs. BACK clears the saved folder and the playlist name
     * and rebuilds the library. FOLDER loads Recents, Edited files or the named playlist into the
     * audio list only; the video list is left unchanged.
     */
    public void updateList(String folderName, String mType) {
        if (!isGettingList) {
            if (mType.equals("BACK")) {
                mPlaylistName = "";
                Utils.setStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST", "");
                initAllSongData();
                tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
                mAudioAdapter.swap(mAudioData);
                mVideoAdapter.swap(mVideoData);
            } else if (mType.equals("FOLDER")) {
                mPartAudioData = new ArrayList<>();
                mAudioDefaultData = new ArrayList<>();
                mAudioData = new ArrayList<>();
                if (folderName.equals("Recents")) {
                    mAudioData = Global.mDB.getRecents("");
                } else if (folderName.equals("Edited files")) {
                    mAudioData = Global.mDB.getRecordSongs();
                } else {
                    mAudioData = Global.mDB.getPlaylist(folderName, "");
                }
                // The folder is remembered for the next launch only when it has something in it;
                // an empty folder is not restored.
                if (mAudioData.size() > 0) {
                    Utils.setStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST", folderName);
                }
                // The count is computed before the Back item is added, while mAudioDefaultData is
                // still empty. Example: a folder of 5 songs with 8 videos shows "13 songs -
                // Recents".
                tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs - " + folderName);
                SongModel backItem = new SongModel();
                backItem.mName = "Back";
                backItem.mType = "BACK";
                // Back is added both to the defaults and at index 0 of the list, so later size and
                // position calculations skip it.
                mAudioDefaultData.add(backItem);
                mAudioData.add(0, backItem);
                mAudioAdapter.swap(mAudioData);
                mPlaylistName = folderName;
            }
        } else {
            Toast.makeText(mActivity.getApplicationContext(), "Loading...please wait", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the path with the current time in milliseconds. When the recents table's local
     * database is closed, it shows an error toast instead.
     */
    public void insertRecent(String path) {
        if (Global.mDB.getLocalDataBase().isOpen()) {
            Global.mDB.insertRecent(path, Calendar.getInstance().getTimeInMillis());
            ArrayList<SongModel> data = Global.mDB.getRecents("");
            // Keep the recents list capped at 100 entries
            if (data.size() > 100) {
                // Only one entry is deleted per call: the one at index 100 in the order getRecents
                // returns.
                Global.mDB.deleteTable("Recents", data.get(100).mDir);
            }
        } else if (mActivity != null) {
            Toast.makeText(mActivity.getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * data[4] names the target playlist. A single item adds data[1]; a folder copies every path
     * from Recents or the playlist named in data[3]. In the library view both lists are then
     * rebuilt.
     */
    public void addToPlayList(String[] data) {
        if (data[2].equals("Music") || data[2].equals("Videos") || data[2].equals("FILE_IN_PLAYLIST")) {
            Global.mDB.insertPlaylist(data[4], data[1]);
        } else if (data[2].equals("FOLDER")) {
            ArrayList<SongModel> mData;
            if (data[3].equals("Recents")) {
                mData = new ArrayList<>(Global.mDB.getRecents(""));
            } else {
                mData = new ArrayList<>(Global.mDB.getPlaylist(data[3], ""));
            }
            for (SongModel song : mData) {
                Global.mDB.insertPlaylist(data[4], song.mDir);
            }
        }
        if (Utils.getStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST").equals("")) {
            initAllSongData();
            mAudioAdapter.swap(mAudioData);
            mVideoAdapter.swap(mVideoData);
        }
    }

    /**
     * data[1] is the old path (songs) or the old playlist name (folders), and data[3] is the new
     * name. Only the first match in each list is updated in place and redrawn with
     * notifyItemChanged; Recents cannot be renamed.
     */
    public void rename(String[] data) {
        if (data[2].equals("Music") || data[2].equals("Videos") || data[2].equals("FILE_IN_PLAYLIST")) {
            Global.mDB.renameSong(data[1], data[3]);
            for (int i = 0; i < mAudioData.size(); i++) {
                if (mAudioData.get(i).mDir.equals(data[1])) {
                    mAudioData.get(i).mName = data[3];
                    mAudioAdapter.notifyItemChanged(i);
                    break;
                }
            }
            for (int i = 0; i < mVideoData.size(); i++) {
                if (mVideoData.get(i).mDir.equals(data[1])) {
                    mVideoData.get(i).mName = data[3];
                    mVideoAdapter.notifyItemChanged(i);
                    break;
                }
            }
        } else if (data[2].equals("FOLDER") && !"Recents".equals(data[1])) {
            Global.mDB.renamePlaylist(data[1], data[3]);
            for (int i = 0; i < mAudioData.size(); i++) {
                if (mAudioData.get(i).mName.equals(data[1])) {
                    mAudioData.get(i).mName = data[3];
                    mAudioAdapter.notifyItemChanged(i);
                    break;
                }
            }
            for (int i = 0; i < mVideoData.size(); i++) {
                if (mVideoData.get(i).mName.equals(data[1])) {
                    mVideoData.get(i).mName = data[3];
                    mVideoAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Overwrites data[0] in the caller's array with ADD_TO_PLAYLIST, then passes that same array
     * to the list dialog along with all playlist names.
     */
    public void getPlaylist(String[] data) {
        data[0] = "ADD_TO_PLAYLIST";
        CustomDialog.showListDialog(mActivity, Global.mDB.getPlaylistName(), data);
    }

    private void changeFavData(String path) {
        // Toggles membership: the path is removed if it is already in Favourite and added
        // otherwise.
        if (Global.mDB.isPlayListExist("Favourite", path)) {
            Global.mDB.deletePlaylist("Favourite", path);
        } else {
            Global.mDB.insertPlaylist("Favourite", path);
        }
    }

    public void changeFavoriteUI(String path) {
        if (Global.mDB.isPlayListExist("Favourite", path)) {
            imgFav.setImageResource(R.drawable.ic_love_press);
        } else {
            imgFav.setImageResource(R.drawable.ic_love);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
     * thread, so only ProcessData.insertSongs runs off the UI.
     */
    private class TaskSaveGetList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            isGettingList = true;
            pbLoadList.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ProcessData.insertSongs(Global.mDB);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pbLoadList.setVisibility(View.GONE);
            // isGettingList is cleared before the folder branch on purpose; otherwise updateList
            // would see the scan as still running and only show the toast.
            isGettingList = false;
            if (Utils.getStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST").equals("")) {
                // The current lists are cleared and refilled in place, with the defaults reloaded
                // by refreshData followed by the songs matching the search text.
                mAudioData.clear();
                mAudioData.addAll(mAudioDefaultData);
                mAudioData.addAll(Global.mDB.getSongs(etSearch.getText().toString(), true));
                mAudioAdapter.swap(mAudioData);
                mVideoData.clear();
                mVideoData.addAll(Global.mDB.getSongs(etSearch.getText().toString(), false));
                mVideoAdapter.swap(mVideoData);
                tvCountSongs.setText(getVideoSize() + getAudioSize() + " songs");
            } else {
                if (Global.mDB != null) {
                    if (Global.mDB.isDataExist()) {
                        updateList(Utils.getStringPref(mActivity.getApplicationContext(), "SAVE_SONG_LIST"), "FOLDER");
                    }
                }
            }
        }
    }

    /**
     * Starting state comes from the PLAY_VIDEO and PLAY_AUDIO preferences. The video switch hides
     * the video list, while the audio switch hides only the song count, not the audio list.
     */
    private void initSwitch() {
        final int colorPress = ResourcesCompat.getColor(mActivity.getResources(), R.color.colorAccentPress, null);
        boolean playVideo = Utils.getBooleanPreferences(mActivity.getApplicationContext(), "PLAY_VIDEO");
        boolean playAudio = Utils.getBooleanPreferences(mActivity.getApplicationContext(), "PLAY_AUDIO");
        if (playVideo) {
            sPlayVideo.setTextColor(colorPress);
            sPlayVideo.setChecked(true);
        } else {
            rvVideoList.setVisibility(View.GONE);
        }
        if (playAudio) {
            sPlayAudio.setTextColor(colorPress);
            sPlayAudio.setChecked(true);
        } else {
            tvCountSongs.setVisibility(View.GONE);
        }
        // While a scan runs, the listener calls setChecked with the opposite value and shows a
        // toast instead of saving. Otherwise it saves the preference, rescans through refreshData
        // and closes the drawer if it is open.
        sPlayVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isGettingList) {
                if (!isChecked) {
                    rvVideoList.setVisibility(View.GONE);
                    sPlayVideo.setTextColor(Color.GRAY);
                } else {
                    rvVideoList.setVisibility(View.VISIBLE);
                    sPlayVideo.setTextColor(colorPress);
                }
                Utils.setBooleanPreferences(mActivity.getApplicationContext(), "PLAY_VIDEO", isChecked);
                refreshData();
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    try {
                        drawer.closeDrawer(GravityCompat.START);
                    } catch (Exception ignored) {

                    }
                }
            } else {
                sPlayVideo.setChecked(!isChecked);
                Toast.makeText(mActivity.getApplicationContext(), "Loading...please wait", Toast.LENGTH_LONG).show();
            }
        });
        sPlayAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isGettingList) {
                if (!isChecked) {
                    sPlayAudio.setTextColor(Color.GRAY);
                    tvCountSongs.setVisibility(View.GONE);
                } else {
                    sPlayAudio.setTextColor(colorPress);
                    tvCountSongs.setVisibility(View.VISIBLE);
                }
                Utils.setBooleanPreferences(mActivity.getApplicationContext(), "PLAY_AUDIO", isChecked);
                refreshData();
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    try {
                        drawer.closeDrawer(GravityCompat.START);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                sPlayAudio.setChecked(!isChecked);
                Toast.makeText(mActivity.getApplicationContext(), "Loading...please wait", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A null event means a soft-keyboard action, and only Done runs the search. A key event runs
     * it on key-down for Done or Unspecified, as the Enter key sends. Returning true consumes the
     * action. Picking a suggestion also runs the search.
     */
    private void setEvent() {
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changeList();
                    return true;
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                        changeList();
                        return true;
                    }
                }
            }
            return false;
        });
        etSearch.setOnItemClickListener((parent, view, position, id) -> changeList());
        initAutoText();
    }

    /**
     * Each time the search field gains focus, it is passed to MainUtils.showAutoTest.
     */
    private void initAutoText() {
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                MainUtils.showAutoTest(mActivity.getApplicationContext(), etSearch);
            }
        });
    }
}
