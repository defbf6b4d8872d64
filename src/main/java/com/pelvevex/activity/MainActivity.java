/*
 * Runs the main voice-changer screen, tying a native audio engine to the song list, the waveform
 * view, a video view and a live microphone or recording mode. Playback goes through one delayed
 * runnable: playOrPauseMedia records the wanted play state and reposts it, and the runnable either
 * builds a new native player for mView.mFileName or applies the current effect values to the live
 * one. A background thread polls the engine every 100 ms, and changePosition turns each reply into
 * seek-bar progress, range looping, repeat handling or moving to another song. Dialogs and
 * notifications report back through eventCompleted as string arrays whose first element names the
 * command. recordOrMicState and countDownTimer drive the live microphone and recording modes,
 * which end in stopRecordAndPlay.
 */
package com.pelvevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.adapter.ItemAdapter;
import com.pelvevex.data.Database;
import com.pelvevex.dialog.CustomDialog;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.ffmpeg.ExportFfmpeg;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.util.Global;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.MainUtils;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.RealPathUtils;
import com.pelvevex.util.ReplaceTo;
import com.pelvevex.view.MainSongListView;
import com.pelvevex.view.MainView;
import com.pelvevex.view.VideoMainView;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as the click, touch and drawer-menu listener for the main view, and as
 * InterfaceUtils.mListener while resumed.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, InterfaceUtils.EventListener, View.OnTouchListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Screen helper that holds the widgets and the shared playback state used here: current file
     * path, current song, preset name, range times and the preset adapter.
     */
    private MainView mView;
    private MainSongListView mSongView;
    private VideoMainView mVideo;
    /**
     * isRelease is true whenever no native player exists; it starts true and only the init
     * runnable clears it, while releaseMusic sets it again. isOnStop stops the poller's UI updates
     * between onStop and onResume.
     */
    private boolean isPlaying, isOnSeek, isRelease, isOnStop;
    private Thread updateThread;
    /**
     * Last known playback position in milliseconds, set by changePosition and by seek-bar touches;
     * backOrNextSong compares it with 30000.
     */
    private int mDuration;
    /**
     * Handler and runnable used to debounce player setup, so a quick run of play, preset or song
     * changes leads to a single native setup 500 ms after the last one.
     */
    private Handler mHandlerInitSong;
    private Runnable mRunnableInitSong;

    /**
     * 0 when idle, 1 for live microphone, 2 for recording with headphones, 4 for recording without
     * them; states 1 and 2 turn the microphone controls red, states 2 and 4 the recording
     * controls.
     */
    private int recordOrMicState;
    private CountDownTimer countDownTimer;
    /**
     * Play state wanted by the most recent playOrPauseMedia call; the init runnable copies it into
     * isPlaying when it runs.
     */
    private boolean isPlaySong;

    static {
        // Loads the native library behind the native methods at the end of the class; any load
        // failure is caught and dropped, so the class itself still loads.
        try {
            System.loadLibrary("SuperpoweredExample");
        } catch (Error | Exception ignored) {
        }
    }

    /**
     * Binds the views and listeners, fills the preset list off the main thread, starts the
     * position poller, listens for call state, and finds the song record for the starting file
     * before the init runnable is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        mView = new MainView(this);
        mSongView = new MainSongListView(this);
        mVideo = new VideoMainView(this);

        mView.nav_view.setNavigationItemSelectedListener(this);
        mView.imgMenu.setOnClickListener(this);
        mView.rlMic.setOnClickListener(this);
        mView.btnOption.setOnClickListener(this);
        mView.imgPlay.setOnClickListener(this);
        mView.rlRecord.setOnClickListener(this);
        mView.sbMain.setOnTouchListener(this);
        mView.imgPre.setOnClickListener(this);
        mView.imgNext.setOnClickListener(this);

        // Counts 1,800,000 ms, thirty minutes, in 1 ms ticks; it shows elapsed recording time and
        // ends a recording when it runs out.
        countDownTimer = new MyCountDownTimer(1800000, 1);

        isPlaying = false;
        isOnSeek = false;
        isRelease = true;
        mDuration = 0;

        // Gives the waveform view an empty buffer of 1024 samples until the engine supplies real
        // ones.
        mView.mRealtimeWaveformView.setSamples(new short[1024]);
        new ShowListTask().execute();

        startPlayProgressUpdater();
        if (mView.mTelephonyMgr != null) {
            try {
                // Call-state events pause playback through mPhoneStateListener; onDestroy removes
                // the listener again.
                mView.mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mView.setCurSong(Global.mDB.getSong(mView.mFileName));
        initThreadinitSong();
        // Pull-to-refresh reloads the song list and clears the spinner at once.
        mSongView.mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSongView.refreshData();
            mSongView.mSwipeRefreshLayout.setRefreshing(false);
        });

        TouchEffectUtils.attach(mView.rlMic);
        TouchEffectUtils.attach(mView.rlRecord);
        TouchEffectUtils.attach(mView.btnOption);
    }

    /**
     * Builds the runnable that playOrPauseMedia posts; it must exist before the first play
     * request, which is why onCreate calls this at the end.
     */
    private void initThreadinitSong() {
        mHandlerInitSong = new Handler();
        mRunnableInitSong = () -> {
            // Files already saved under SAVE_FILE_PATH play with the "Normal" preset so no second
            // effect is applied, except the raw recording targets, which use the stored
            // VOICE_VOICE preset.
            if (mView.mFileName.startsWith(KeyUtils.SAVE_FILE_PATH) && !mView.mFileName.equals(KeyUtils.RECORD_FILE_PATH) && !mView.mFileName.equals(KeyUtils.RECORD_VIDEO_PATH)) {
                mView.mCurPreset = "Normal";
            } else {
                mView.mCurPreset = Utils.getStringPreferences(getApplicationContext(), "VOICE_VOICE");
            }

            // The nine values reach the engine in the order of the native parameters: pitch,
            // formand, echo, reverb, low, mid and high EQ, mixer and speed; "Custom" replaces them
            // with the user's own settings.
            float[] items = FileProcessingUtils.getEffect(mView.mCurPreset);

            if (mView.mCurPreset.equals("Custom")) {
                items = FileProcessingUtils.processCustomItem(getApplicationContext());
            }
            // With no player yet, a new one is built; otherwise only the effect values of the
            // running one change.
            if (isRelease) {
                if (mView.mcurSong != null) {
                    // For a song record, the audio track is taken from it first: music switches to
                    // that file only when a non-empty path comes back and exists, while videos
                    // always switch, even to an empty result.
                    String outputFile = ExportFfmpeg.getAudioFromVideo(mView.mcurSong);
                    if (mView.mcurSong.mType.equals("Music") && !outputFile.equals("") && new File(outputFile).exists()) {
                        mView.mFileName = outputFile;
                    }
                    if (mView.mcurSong.mType.equals("Videos")) {
                        mView.mFileName = outputFile;
                    }
                    mVideo.changeFile(mView.mcurSong);
                }
                int samplerate = Utils.getSamplerate(getApplicationContext());
                int buffersize = Utils.getBufferSize(getApplicationContext());
                SuperpoweredVoiceChanger(samplerate, buffersize, mView.mFileName, items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7], items[8], mView.mCurPreset);
                isRelease = false;
                // When a play range is set, a fresh player starts at the range start rather than
                // at zero.
                if (mView.isChangeRangeTime())
                    seekMedia(mView.mRangeTime[0]);
            } else {
                ChangeState(items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7], items[8], mView.mCurPreset);
            }
            // Applies the wanted play state to the engine, the notification and the video view;
            // the video view gets the pitch value and the current seek-bar position.
            isPlaying = isPlaySong;
            onPlayPause(isPlaying);
            mView.showNotification(isPlaying);
            mVideo.playMedia(isPlaying, items[0], mView.sbMain.getProgress());
        };
    }

    /**
     * Makes this activity the receiver for InterfaceUtils events while it is in front, and shows
     * ads and the rating prompt.
     */
    @Override
    public void onResume() {
        isOnStop = false;
        mView.showAd();
        InterfaceUtils.mListener = this;
        ViewDialog.ratingDialog(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        // While stopped, the poller still reads the engine but changePosition leaves the seek bar,
        // time and waveform alone.
        isOnStop = true;
        super.onStop();
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // A ringing or answered call pauses playback that is running; nothing resumes it when
            // the call ends.
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (isPlaying) playOrPauseMedia(false);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Every 100 ms posts a read of the native position to the UI thread, but only while playing,
     * not seeking and with a live player; an interrupt during sleep ends the loop, which onDestroy
     * relies on.
     */
    public void startPlayProgressUpdater() {
        updateThread = new Thread(() -> {
            while (!updateThread.isInterrupted()) {
                try {
                    Thread.sleep(100);
                    runOnUiThread(() -> {
                        if (!isOnSeek && isPlaying && !isRelease) {
                            changePosition(onUserInterfaceUpdate());
                        }

                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        });
        updateThread.start();
    }

    /**
     * Drops any current player, opens the database if none exists, finds the song record for
     * mView.mFileName, adds it to recents, then requests play or pause, which leads to a new
     * player because isRelease is now true.
     */
    private void refreshSong(boolean isPlay) {
        releaseMusic();
        if (Global.mDB == null) {
            Global.mDB = new Database(getApplicationContext());
            Global.mDB.openOrCreateLocalDatabase();
        }

        mView.setCurSong(Global.mDB.getSong(mView.mFileName));

        mSongView.insertRecent(mView.mFileName);
        playOrPauseMedia(isPlay);
        mSongView.changeFavoriteUI(mView.mFileName);
    }

    /**
     * Updates the button and seek-bar maximum at once; the engine is told straight away only if a
     * player is live, and the full setup or effect update follows 500 ms later.
     */
    private void playOrPauseMedia(boolean play) {

        isPlaySong = play;
        if (play) mView.imgPlay.setImageResource(R.drawable.ic_pause);
        else mView.imgPlay.setImageResource(R.drawable.ic_play);
        final int fileDuration = Utils.getFileDuration(mView.mFileName);
        mView.sbMain.setMax(fileDuration);

        if (!isRelease) {
            isPlaying = play;
            onPlayPause(isPlaying);
        }

        if (mView.mFileName != null && new File(mView.mFileName).exists()) {
            // Removing the pending run first means only the last of several fast calls reaches the
            // engine; a missing or null file never schedules setup.
            mHandlerInitSong.removeCallbacks(mRunnableInitSong);
            mHandlerInitSong.postDelayed(mRunnableInitSong, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending player setup must not run after destroy.
        mHandlerInitSong.removeCallbacks(mRunnableInitSong);
        // Player release comes before the poller is interrupted and the phone listener and event
        // receiver are dropped.
        releaseMusic();
        if (updateThread != null) {
            updateThread.interrupt();
        }
        if (mView.mTelephonyMgr != null) {
            try {
                mView.mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        InterfaceUtils.mListener = null;
        mView.releaseAd();
        super.onDestroy();
    }

    /**
     * Does nothing when no player exists; otherwise frees the video and native player, pauses,
     * resets the button and seek bar, and marks the player released.
     */
    private void releaseMusic() {
        if (!isRelease) {
            mVideo.releaseMedia();
            release();
            isPlaying = false;
            onPlayPause(isPlaying);
            mView.imgPlay.setImageResource(R.drawable.ic_play);
            mView.sbMain.setProgress(0);
            isRelease = true;
        }
    }

    private void prepareRecord() {
        openRecord();
    }

    /**
     * When idle, opens the choice dialog for recording; its answer comes back as a "MIC" event. In
     * any active mode the same control turns that mode off.
     */
    private void openRecord() {
        if (recordOrMicState == 0) {
            CustomDialog alertDialog = new CustomDialog();
            alertDialog.setListener(this);
            alertDialog.alertKaraokeOption(this, "RECORD");
        } else {
            stopRecordAndPlay();
        }
    }

    private void openMic() {
        if (recordOrMicState == 0) {
            CustomDialog alertDialog = new CustomDialog();
            alertDialog.setListener(this);
            alertDialog.alertKaraokeOption(this, "MIC");
        } else {
            stopRecordAndPlay();
        }
    }

    /**
     * Playback is released before the picker opens; the chosen file comes back through
     * onActivityResult.
     */
    private void importFile(boolean video) {

        releaseMusic();
        IntentUtils.pickPath(MainActivity.this, video);
    }

    /**
     * Releases playback and lists the files under SAVE_FILE_PATH.
     */
    private void openEditList() {
        releaseMusic();
        ViewDialog.showRecordList(this, MainUtils.getMusic(KeyUtils.SAVE_FILE_PATH));
    }

    @Override
    public void onClick(View v) {
        if (mView.rlMic == v) openMic();
        else if (mView.rlRecord == v) openRecord();
        else if (mView.imgMenu == v) mView.drawer.openDrawer(GravityCompat.START);
        else if (mView.btnOption == v) mView.saveFileDialog();
        else if (mView.imgPlay == v) {
            // Toggles playback and scrolls the list to the current file.
            playOrPauseMedia(!isPlaying);
            mSongView.scrollToCurSong(mView.mFileName);
        } else if (v == mView.imgPre) backOrNextSong(false);
        else if (v == mView.imgNext) backOrNextSong(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // The picked file plays only if its path resolves to a file that exists; repeat
                // mode is set to 1 and the shuffle list reset before the song is loaded.
                Uri filePath = data.getData();
                if (filePath != null)
                    mView.mFileName = RealPathUtils.getRealPath(getApplicationContext(), filePath);
                if (mView.mFileName != null && new File(mView.mFileName).exists()) {

                    Utils.setIntPreferences(getApplicationContext(), "REPEAT", 1);
                    mView.intSongRand();
                    refreshSong(true);
                    mSongView.scrollToCurSong(mView.mFileName);
                }
            } else if (requestCode == KeyUtils.CODE_SELECT_FOLDER) {
                Uri treeUri = data.getData();
                if (treeUri == null) {
                    Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
                    return;
                }
                // A tree URI must first become a document URI for its root before a file path can
                // be resolved from it.
                Uri uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
                String path = RealPathUtils.getRealPath(getApplicationContext(), uri);
                if (path == null || !new File(path).exists()) {
                    Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
                } else if (new File(path).canWrite()) {
                    Utils.setStringPref(getApplicationContext(), "SAVE_TO_FOLDER", path);
                    mView.initFiles();
                    Toast.makeText(getApplicationContext(), "Change folder successfully", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "can't save to this folder", Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (mView.drawer.isDrawerOpen(GravityCompat.START)) {
            mView.drawer.closeDrawer(GravityCompat.START);
        } else if (mSongView.etSearch.getVisibility() == View.VISIBLE) {
            mSongView.changeSearch(false);
        } else if (mVideo.isFullScreen()) {
            mVideo.showFullVideo(false);
        } else if (recordOrMicState != 0) {
            stopRecordAndPlay();
        } else if (!isRelease) {
            mView.showNotification(false);
            releaseMusic();
        } else {
            Utils.doubleBack(this);
        }
    }

    /**
     * Picks the neighbour of the current song in the music or video list. With RANDOM at 1 it
     * steps through the list in order; with RANDOM at 0 it draws a random index not yet used and
     * keeps the draws in mPartSongData so "previous" can walk back.
     */
    private void backOrNextSong(boolean forward) {
        if (mView.mcurSong != null) {
            boolean isMusic = mView.mcurSong.mType.equals("Music");
            int x = mSongView.getSongPosInList(mView.mFileName, isMusic);
            if (Utils.getIntPreferences(getApplicationContext(), "RANDOM") == 1) {
                if (forward) {
                    x++;
                    // Going past the end wraps to the list's start index from initPosInList.
                    if (x >= mSongView.mSongData(isMusic).size()) x = mSongView.initPosInList(isMusic);

                } else {
                    // "Previous" only changes song when no player is loaded or the position is
                    // under 30 seconds; later than that it restarts the current song from zero.
                    if (isRelease || mDuration < 30000) {
                        x--;
                        // Indexes below the count of default entries count as out of range and
                        // wrap to the last entry.
                        if (x < mSongView.mSongDefaultData(isMusic).size())
                            x = mSongView.mSongData(isMusic).size() - 1;
                    } else {
                        seekMedia(0);
                        return;
                    }
                }

            } else if (Utils.getIntPreferences(getApplicationContext(), "RANDOM") == 0) {
                if (forward) {
                    // Once every song has been drawn, the history is reset; an empty history is
                    // seeded with the current song so it is not drawn again at once.
                    if (mSongView.mPartSongData(isMusic).size() >= mSongView.getSongSize(isMusic)) {
                        mSongView.initList(isMusic);
                    }
                    if (mSongView.mPartSongData(isMusic).size() == 0)
                        mSongView.mPartSongData(isMusic).add(mSongView.getSongPosInList(mView.mFileName, isMusic));
                    x = Utils.getRandomWithExclusion(mSongView.mSongDefaultData(isMusic).size(), mSongView.mSongData(isMusic).size(), mSongView.mPartSongData(isMusic));
                    mSongView.mPartSongData(isMusic).add(x);
                } else {
                    if (isRelease || mDuration < 30000) {
                        if (mSongView.mPartSongData(isMusic).size() > 1) {
                            // Goes back to the second-last draw and removes the last, so history
                            // [4, 9, 2] turns into [4, 9] and song 9 plays.
                            x = mSongView.mPartSongData(isMusic).get(mSongView.mPartSongData(isMusic).size() - 2);
                            mSongView.mPartSongData(isMusic).remove(mSongView.mPartSongData(isMusic).size() - 1);
                        }
                    } else {
                        seekMedia(0);
                        return;
                    }
                }
            }
            // Plays only when x points past the default entries, lies inside the list and its file
            // exists; videos also have to pass isAllowPlayVideo.
            if (mSongView.mSongData(isMusic).size() > mSongView.mSongDefaultData(isMusic).size() && mSongView.mSongData(isMusic).size() > x) {
                SongModel dir = mSongView.mSongData(isMusic).get(x);
                if (new File(dir.mDir).exists()) {
                    if (dir.mType.equals("Videos")) {
                        if (ExportFfmpeg.isAllowPlayVideo(this, dir)) {
                            mView.mFileName = mSongView.mSongData(isMusic).get(x).mDir;
                            refreshSong(true);
                            mSongView.scrollToCurSong(mView.mFileName);
                        }
                    } else {
                        mView.mFileName = mSongView.mSongData(isMusic).get(x).mDir;
                        mSongView.scrollToCurSong(mView.mFileName);
                        refreshSong(true);
                    }
                }
            }
        }
    }

    @Override
    public void eventCompleted(Object params) {

        String[] data = (String[]) params;
        boolean isConverted = true;
        switch (data[0]) {
            case "Share":
                mSongView.shareSongs(data);
                break;
            case "VIEW_AS_LIST":
                ViewDialog.showList(this, mSongView.mSongData(Boolean.parseBoolean(data[1])));
                break;
            case "RENAME_FILE_1":
                if (data[1].startsWith(KeyUtils.SAVE_FILE_PATH)) {
                    try {
                        // Keeps the folder and puts the new name from the last element in place of
                        // the file name, adding ".wav" if missing, so "/a/b/old.wav" with "new"
                        // becomes "/a/b/new.wav".
                        String outputFile = data[1].substring(0, data[1].lastIndexOf("/")) + "/" + data[data.length - 1];
                        if (!outputFile.toLowerCase().endsWith(".wav"))
                            outputFile += ".wav";
                        FileUtils.renameFile(new File(data[1]), new File(outputFile));
                        if (data[1].startsWith(KeyUtils.SAVE_FILE_PATH)) {
                            mSongView.refreshRecordFolder(false);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    mSongView.rename(data);
                }
                break;
            case "PLAY_SONG":
                // A PLAY_SONG with more than two elements may be a folder move ("FOLDER" or
                // "BACK") that changes the list shown and plays nothing.
                if (data.length != 2) {
                    if (data[2].equals("FOLDER") || data[2].equals("BACK")) {
                        mSongView.updateList(data[3], data[2]);
                        break;
                    }
                }
                mView.mFileName = data[1];
                refreshSong(true);
                break;
            case "OPEN_WITH":
                OpenFileUtils.openWith(this, data[1]);
                break;
            case "SEEK_TIME":
                // data[1] and data[2] are the range start and end in ms and data[4] says whether
                // to jump to the end; for "5000","9000",...,"false" playback seeks to 5000 and
                // changePosition loops back there once it passes 9000.
                int startTime = Utils.getInt(data[1]);
                int endTime = Utils.getInt(data[2]);
                if (Boolean.parseBoolean(data[4]))
                    startTime = endTime;
                // The view gets the end padded by 300 ms, while mRangeTime keeps the raw start and
                // end.
                mView.changeRange(startTime, Utils.getInt(data[1]), endTime + 300, Utils.getInt(data[3]));
                mView.mRangeTime = new int[]{Utils.getInt(data[1]), Utils.getInt(data[2])};
                if (!isRelease) seekMedia(startTime);
                break;
            case "Properties":
                ViewDialog.showPropertiesDialog(this, MainUtils.getMusicItem(new File(data[1])));
                break;
            case "NOTI_EVENT":
                switch (data[1]) {
                    case "action_play":
                        playOrPauseMedia(!isPlaying);
                        break;
                    case "action_pause":
                        playOrPauseMedia(false);
                        break;
                    case "action_next":
                        backOrNextSong(true);
                        break;
                    case "action_previous":
                        backOrNextSong(false);
                        break;
                    case "ACTION_STOP":
                        releaseMusic();
                        break;
                }
                break;
            case "PAUSE":
                if (!isRelease) playOrPauseMedia(false);
                break;
            case "Delete":
                // Song entries are deleted from disk, and the list entry is removed even if
                // deletion fails; other types are removed from a playlist only.
                if (data[2].equals("Music") || data[2].equals("Videos")) {
                    if (FileUtils.deleteFiles(new File(data[1]))) {
                        Toast.makeText(getApplicationContext(), "deleted", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "remove " + data[1] + " from list", Toast.LENGTH_LONG).show();
                    }
                    mSongView.removeItem(data[1]);
                } else {
                    mSongView.removePlaylist(data[2], data[3], data[1]);
                }
                break;
            case "VoiceChanger":
                playOrPauseMedia(true);
                break;
            case "GET_PLAYLIST":
                mSongView.getPlaylist(data);
                break;
            case "ADD_TO_PLAYLIST":
                mSongView.addToPlayList(data);
                break;
            case "Save_Preset":
                FileUtils.savePreset(getApplicationContext(), data[1]);
                break;
            case "Create Voice":
                if (data[1].length() > 0) {
                    // The speech engine starts asynchronously; only on success is playback
                    // released and the text written to a file, with English as the fallback when
                    // the device language has no data.
                    mView.tts = new TextToSpeech(this, status -> {
                        if (status == TextToSpeech.SUCCESS) {
                            releaseMusic();
                            int result = mView.tts.setLanguage(Locale.getDefault());
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                mView.tts.setLanguage(Locale.ENGLISH);
                            }
                            FileProcessingUtils.textToFile(this, mView.tts, data[1]);
                        }
                    });
                }
                break;
            case "WAV_TO_MP3_DONE":
                mSongView.refreshRecordFolder(false);
                break;
            case "CLICK_CHANGE_VOICE":
                // Saves the chosen preset, opens the custom settings dialog for "Custom", and
                // restarts playback so the init runnable applies the new effect values.
                mView.mCurPreset = String.valueOf(data[2]);
                Utils.setStringPreferences(getApplicationContext(), "VOICE_VOICE", mView.mCurPreset);
                if (mView.mCurPreset.equals("Custom")) {
                    CustomDialog alertDialog = new CustomDialog();
                    alertDialog.setListener(this);
                    alertDialog.alertVoiceChangerOption(this);
                }
                mView.adapter.changePreset(mView.mCurPreset);
                playOrPauseMedia(true);
                break;
            case "PREPARE_RECORD":
                openRecord();
                break;
            case "MIC":
                // Live microphone needs headphones; recording starts the timer and uses state 2
                // with headphones or 4 without.
                if (data[1].equals("MIC") && !Utils.isHeadPhone(getApplicationContext())) {
                    Toast.makeText(this, "Please, plug the headphones!", Toast.LENGTH_LONG).show();
                } else {
                    if (data[1].equals("MIC")) {
                        clickRecordOrMIC(1);
                    } else if (data[1].equals("RECORD")) {
                        countDownTimer.start();
                        if (Utils.isHeadPhone(getApplicationContext())) {
                            clickRecordOrMIC(2);
                        } else {
                            clickRecordOrMIC(4);
                        }
                    }
                }
                break;
            case "RECORD_VIDEO":
                startFrequency();
                break;
            case "PLAY_VIDEO_SONG":
                if (!isRelease)
                    playOrPauseMedia(false);
                SongModel msgModel = MainUtils.getMusicSong(new File(data[1]));
                if (data[2].equals("Videos"))
                    ReplaceTo.videoPage(getApplicationContext(), msgModel, mSongView.mVideoData);
                else ReplaceTo.videoPage(getApplicationContext(), msgModel, mSongView.mAudioData);
                break;
            case "FAILED":
                if (data.length > 1)
                    Toast.makeText(getApplicationContext(), data[1], Toast.LENGTH_LONG).show();
                break;
            case "RENAME":
                // Saves under the given name plus ".wav". For a video, the audio track is taken
                // first; when none comes back the video is reloaded and nothing is saved.
                data[1] += ".wav";
                if (mView.mcurSong != null && mView.mcurSong.mType.equals("Videos")) {
                    String outputFile = ExportFfmpeg.getAudioFromVideo(mView.mcurSong);
                    if (outputFile.equals("")) {
                        mVideo.changeFile(mView.mcurSong);
                        isConverted = false;
                    } else {
                        mView.mFileName = outputFile;
                    }
                }
                if (isConverted)
                    new SaveFileTask(data[1]).execute();
                break;
            case "SHOW_OPEN_AD":
                mView.hideAd();
                break;
            case "SHOW_OPTION_DIALOG":
                ViewDialog.showOptionDialog(this, data[1], data[2], data[3], data[4]);
                break;
        }

    }

    /**
     * Recording states point mFileName at the recording target. From idle the new state starts; in
     * any other state the new state is stored and then stopped.
     */
    private void clickRecordOrMIC(int state) {
        if (state == 2 || state == 4)
            mView.mFileName = KeyUtils.RECORD_FILE_PATH;
        if (recordOrMicState == 0) {
            recordOrMicState = state;
            startRecordAndPlay();
        } else {
            recordOrMicState = state;
            stopRecordAndPlay();
        }
    }

    private void startRecordAndPlay() {
        // Recording with RECORD_VIDEO set starts the camera first; every other case starts the
        // audio engine directly.
        if ((recordOrMicState == 2 || recordOrMicState == 4) && Utils.getBooleanPreferences(getApplicationContext(), "RECORD_VIDEO")) {
            mVideo.startInitCamera();
        } else {
            startFrequency();
        }
    }

    /**
     * Reads the stored effect settings, maps them to engine ranges and starts live processing for
     * recordOrMicState; recordings go to SAVE_FILE_PATH + "recorded".
     */
    private void startFrequency() {
        String outputFileName = mView.mFileName;
        if (recordOrMicState == 2 || recordOrMicState == 1) {
            mView.imgMic.setColorFilter(Color.RED);
            mView.tvMic.setTextColor(Color.RED);
            mView.tvMic.setText("OFF MIC.");
        }
        if (recordOrMicState == 2 || recordOrMicState == 4) {

            outputFileName = KeyUtils.SAVE_FILE_PATH + "recorded";
            mView.btnOption.setVisibility(View.GONE);
            mSongView.mSwipeRefreshLayout.setVisibility(View.GONE);
            mView.tvRecord.setText("OFF REC.");
            mView.tvRecord.setTextColor(Color.RED);
            mView.imgRecord.setColorFilter(Color.RED);
            mView.tvTime.setTextColor(Color.RED);

        }

        float revert = Utils.getIntPreferences(getApplicationContext(), "Reverb") / 100f;
        float echo = Utils.getIntPreferences(getApplicationContext(), "Echo") / 100f;
        // Volume is not divided by 100 here; it gets its own mapping below.
        float volume = Utils.getIntPreferences(getApplicationContext(), "Volume");
        float low = Utils.getIntPreferences(getApplicationContext(), "low") / 10.0f;
        float mid = Utils.getIntPreferences(getApplicationContext(), "mid") / 10.0f;
        float high = Utils.getIntPreferences(getApplicationContext(), "high") / 10.0f;
        // Pitch preference 50 maps to 0 and 100 to 25.
        float pitch = Utils.getIntPreferences(getApplicationContext(), "Pitch") / 2.0f - 25;

        // Volume above 50 maps to (v-50)/5 and otherwise to v/5-10: 75 gives 5, 50 gives 0, 25
        // gives -5.
        if (volume > 50) {
            volume = (volume - 50) / 5;
        } else {
            volume = (volume / 5) - 10;
        }

        // Each EQ band, already scaled by /10, is shrunk below 5 and shifted above it: 3.0 becomes
        // 0.6, 7.0 becomes 3.0.
        if (low < 5) {
            low = low / 5;
        } else {
            low = low - 4;
        }
        if (mid < 5) {
            mid = mid / 5;
        } else {
            mid = mid - 4;
        }
        if (high < 5) {
            high = high / 5;
        } else {
            high = high - 4;
        }
        // The engine takes the output name without ".wav".
        outputFileName = outputFileName.replace(".wav", "");
        int samplerate = Utils.getSamplerate(getApplicationContext());
        int buffersize = Utils.getBufferSize(getApplicationContext());
        FrequencyDomain(samplerate, buffersize, recordOrMicState, revert, echo, volume, low, mid, high, pitch,
                outputFileName, KeyUtils.SAVE_FILE_PATH + "tempassa");
    }

    /**
     * Restores the normal controls and stops live processing. After a recording it resets the
     * preset to "Normal", loads the new recording, plays it unless video recording is on, sets
     * repeat to 1 and refreshes the recording folder. recordOrMicState ends at 0 in every case.
     */
    private void stopRecordAndPlay() {
        if (recordOrMicState != 0) {
            mView.sbMain.setProgress(0);
            mSongView.mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mView.imgPlay.setVisibility(View.VISIBLE);
            mView.sbMain.setVisibility(View.VISIBLE);
            mView.btnOption.setVisibility(View.VISIBLE);
            countDownTimer.cancel();
            Toast.makeText(getApplicationContext(), "TURN OFF", Toast.LENGTH_LONG).show();
            int color = Color.parseColor(getString(com.pelvevex.ninexgenlibs.R.color.white));
            mView.tvMic.setText("MIC");
            mView.tvMic.setTextColor(color);
            mView.imgMic.setColorFilter(color);
            StopDomain();
            if (recordOrMicState == 2 || recordOrMicState == 4) {
                mView.tvRecord.setText("RECORD");
                mView.tvRecord.setTextColor(color);
                mView.imgRecord.setColorFilter(color);
                mView.tvTime.setText("00:00");
                mView.tvTime.setTextColor(Color.WHITE);

                mView.mCurPreset = "Normal";

                Utils.setStringPreferences(getApplicationContext(), "VOICE_VOICE", mView.mCurPreset);

                if (mView.adapter != null) mView.adapter.changePreset(mView.mCurPreset);

                releaseMusic();
                mView.mFileName = KeyUtils.RECORD_FILE_PATH;
                // With video recording on, the file is loaded paused.
                refreshSong(!Utils.getBooleanPreferences(getApplicationContext(), "RECORD_VIDEO"));
                Utils.setIntPreferences(getApplicationContext(), "REPEAT", 1);
                mView.intSongRand();
                mSongView.refreshRecordFolder(true);
                mVideo.releaseRecord();
            }
        }

        recordOrMicState = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mView.sbMain) {
            if (!isRelease) {
                isOnSeek = true;
                mDuration = mView.sbMain.getProgress();
                seekMedia(mView.sbMain.getProgress());
                isOnSeek = false;
            }
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        mView.drawer.closeDrawer(GravityCompat.START);

        switch (item.getItemId()) {
            case R.id.mnVideoPlayer:
                IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.congancand");
                break;
            case R.id.mnMusicPlayer:
                IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.thethaobongda");
                break;
            case R.id.mnSingKaraoke:
                IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.karaokefull");
                break;
            case R.id.mnListEditFile:
                openEditList();
                break;
            case R.id.mnFileManager:
                IntentUtils.openGooglePlay(getApplicationContext(), "com.pelvevex.explorer");
                break;
            case R.id.mnTurnOnMicrophone:
                openMic();
                break;
            case R.id.mnRecordMyVoice:
                prepareRecord();
                break;
            case R.id.mnImportVideoFile:
                importFile(true);
                break;
            case R.id.mnImportAudioFile:
                importFile(false);
                break;
            case R.id.mnCreateVoiceFromText:
                CustomDialog.showEditTextDialog(MainActivity.this, "Create Voice", "Create voice from text", "take a voice", "");
                break;
        }
        return true;
    }

    /**
     * data comes from onUserInterfaceUpdate: data[0] is a status where -1 means a failed load and
     * 1 the end of playback, data[1] is non-zero while playing, and data[2] is the position in ms.
     */
    public void changePosition(int[] data) {
        int duration = data[2];
        isPlaying = data[1] != 0;
        if (data[0] == -1) {
            releaseMusic();
            if (mView.mcurSong != null) {
                // A file outside the temp folder is sent to decoding, which returns early; a temp
                // file that still fails only shows a message.
                if (!mView.mFileName.startsWith(FileUtils.getTempFolder(getApplicationContext()))) {
                    ExportFfmpeg.prepareExportList(this, mView.mcurSong, KeyUtils.EXPORT_TYPE.DECODE_FILE, true);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Cannot open " + mView.mcurSong.mName, Toast.LENGTH_LONG).show();
            }

            // With REPEAT at 0 and more than one song, the failed entry leaves the list and the
            // next one plays.
            if (Utils.getIntPreferences(getApplicationContext(), "REPEAT") == 0 && mView.mcurSong != null && mSongView.getSongSize("Music".equals(mView.mcurSong.mType)) > 1) {
                mSongView.removeItem(mView.mFileName);
                backOrNextSong(true);
            }


        } else if (data[0] == 1) {
            // At the end of a song, REPEAT 2 stops, 1 restarts from zero, and 0 moves on to the
            // next song.
            int mode = Utils.getIntPreferences(getApplicationContext(), "REPEAT");
            if (mode == 2) {
                releaseMusic();
            } else if (mode == 1) {
                if (!isRelease) {
                    isPlaying = true;
                    seekMedia(0);
                    onPlayPause(isPlaying);
                }

            } else if (mode == 0) {
                backOrNextSong(true);
            }
        } else {
            if (isPlaying) {
                mDuration = duration;
                if (!isOnStop) {
                    mView.sbMain.setProgress(mDuration);
                    mView.updateTime(mView.tvCountTime, duration);
                    short[] buff = GetBuffer();
                    mView.mRealtimeWaveformView.setSamples(buff);
                    // Past the range end, playback jumps back to the range start, which loops the
                    // chosen range.
                    if (mView.isChangeRangeTime() && duration > mView.mRangeTime[1]) {
                        seekMedia(mView.mRangeTime[0]);
                    }
                }
            }
        }
    }

    /**
     * Seeks the audio engine and the video view to the same millisecond position.
     */
    private void seekMedia(int time) {
        onSeed(time);
        mVideo.seekMedia(time);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mView.initList();

    }

    /**
     * Builds a native player for a file with nine effect values in the order of the float
     * parameters; it is called only from the init runnable when no player exists.
     */
    private native void SuperpoweredVoiceChanger(int samplerate, int buffer, String file, float pitch, float formand, float echo, float reverb, float lowEq, float midEq, float highEq, float mixer, float speed, String preset);

    /**
     * Starts live processing for the given record or microphone state; StopDomain ends it.
     */
    private native void FrequencyDomain(int sample, int buffer, int state, float reverb, float echo, float volume, float low, float mid, float high, float pitch, String file, String tempPath);

    /**
     * Writes inputFile with the given preset and effect values to outputFile; SaveFileTask calls
     * it off the main thread.
     */
    private native void SaveRecord(String inputFile, String outputFile, String preset, float pitch, float formand, float echo, float reverb, float lowEq, float midEq, float highEq, float mixer, float speed);

    /**
     * Supplies the sample buffer drawn by the waveform view while playing.
     */
    private native short[] GetBuffer();

    private native void release();

    private native void StopDomain();

    private native void ChangeState(float pitch, float formand, float echo, float reverb, float lowEq, float midEq, float highEq, float mixer, float speed, String preset);

    private native void onPlayPause(boolean play);

    private native void onSeed(int ms);

    /**
     * Polled every 100 ms; its three-element result is read by changePosition.
     */
    private native int[] onUserInterfaceUpdate();

    /**
     * Fills mView.mdata with one entry per preset name, then attaches a new adapter marked with
     * the current preset.
     */
    private class ShowListTask extends AsyncTask<Void, Void, Void> {


        @Override

        protected void onPreExecute() {

            mView.loadingProgress();

            mView.mdata = new ArrayList<>();

        }

        @Override

        protected Void doInBackground(Void... voids) {

            // VOICE_NAME and VOICE_ICON are read with the same index, so the icon array has to be
            // at least as long as the name array.
            for (int i = 0; i < KeyUtils.VOICE_NAME.length; i++) {
                ItemModel item = new ItemModel();
                item.mIsRecord = false;
                item.mDetail = "";
                item.mID = KeyUtils.VOICE_ICON[i];
                item.mTitle = KeyUtils.VOICE_NAME[i];
                mView.mdata.add(item);
            }

            return null;

        }

        @Override

        protected void onPostExecute(Void aVoid) {

            mView.finishLoadingProgress();
            mView.adapter = new ItemAdapter(MainActivity.this, mView.mdata, mView.mCurPreset);
            mView.lvAMSearch.setAdapter(mView.adapter);
            mView.adapter.notifyDataSetChanged();

        }


    }

    /**
     * Elapsed-time display for recording; ending after its full run stops the recording.
     */
    public class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            stopRecordAndPlay();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is the full 1,800,000 ms minus what remains; with 1,734,500 remaining,
            // 65,500 ms have passed, shown as "01:05".
            long millis = 1800000 - millisUntilFinished;
            int minutes = (int) (millis / 1000) / 60;
            int seconds = (int) ((millis / 1000)) % 60;
            String m = String.valueOf(minutes);
            String s = String.valueOf(seconds);
            if (m.length() == 1) m = "0" + m; // Just for format purpose
            if (s.length() == 1) s = "0" + s;
            String res = m + ":" + s;
            String old = mView.tvTime.getText().toString();
            // The label is set only when the text changes, not on every 1 ms tick.
            if (!res.equals(old)) mView.tvTime.setText(res);

        }
    }

    /**
     * Saves the current file with the current effect to SAVE_FILE_PATH, then converts it to MP3 or
     * merges it back into the source video.
     */
    private class SaveFileTask extends AsyncTask<Void, String, String> {

        float[] items;
        String fileName;

        /**
         * Runs on the caller's thread: it pauses a live player and captures the effect values now,
         * so later preset changes do not change this save.
         */
        SaveFileTask(String fileName) {
            if (!isRelease) playOrPauseMedia(false);

            items = FileProcessingUtils.getEffect(mView.mCurPreset);
            if (mView.mCurPreset.equals("Custom")) {
                items = FileProcessingUtils.processCustomItem(getApplicationContext());
            }

            this.fileName = fileName;
        }

        @Override

        protected void onPreExecute() {

            mView.loadingProgress();

        }

        @Override

        protected String doInBackground(Void... voids) {
            String outputFile = KeyUtils.SAVE_FILE_PATH + fileName;
            SaveRecord(mView.mFileName, outputFile, mView.mCurPreset, items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7], items[8]);
            return outputFile;
        }

        @Override

        protected void onPostExecute(String outPut) {

            Toast.makeText(getApplication(), "File was saved in 'EDITED FILES' folder", Toast.LENGTH_LONG).show();
            mView.finishLoadingProgress();
            if (mView.mcurSong != null && mView.mcurSong.mType.equals("Videos")) {
                // Videos get the saved audio merged back into their source file along with the
                // pitch value; audio is converted from WAV to MP3 with 0 passed in its place.
                ExportFfmpeg.prepareExportList(MainActivity.this, items[0], mView.mcurSong.mDir, outPut, fileName.replace(".wav", ""), KeyUtils.EXPORT_TYPE.MERGE_AUDIO_TO_VIDEO);
            } else {
                ExportFfmpeg.prepareExportList(MainActivity.this, 0.0f, null, outPut, fileName.replace(".wav", ""), KeyUtils.EXPORT_TYPE.WAV_TO_MP3);
            }
        }

    }


}
