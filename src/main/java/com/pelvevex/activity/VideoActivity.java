/*
 * Plays one item of the shared list in Global.sList full screen on a video surface, starting at
 * the index given by the "pos" extra, and moves through the list with on-screen buttons, touch
 * gestures and the end of playback. onCreate builds the view and registers the surface callback,
 * and the first surfaceCreated runs initData. That path runs updatePlayer, isInitMedia and
 * playMusic to build and start the player. A Handler loop copies the position to the time label
 * and seek bar every 100 ms unless mIsTouch is set. On the overlay, pinches scale the video,
 * double taps jump, and single-finger drags lock to either seeking (horizontal) or brightness and
 * volume (vertical, left or right half). Positions are saved per path in int preferences under the
 * "VIDEO_POS" prefix, and the REPEAT and RANDOM preferences choose what plays next.
 */
package com.pelvevex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.ads.InterstitialUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.Global;
import com.pelvevex.util.OpenFileUtils;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.view.VideoView;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;

/**
 * The activity is its own listener for clicks, touches, completion, surface and pinch events, so
 * every handler reads and writes the same fields below.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener {
    private VideoView mView;
    private GestureDetector detector;
    /**
     * Last position read from the player in milliseconds; backAndNext uses it to decide whether
     * "previous" restarts the current item.
     */
    private int startTime;
    private Handler myHandler;
    private Runnable UpdateSongTime;
    private ArrayList<SongModel> list;
    /**
     * Set only after initData has built the player, so releaseMedia does nothing when the list was
     * empty.
     */
    private boolean isLoadDataDone;
    private MediaPlayer mediaPlayer;
    private AudioManager am;
    private WindowManager.LayoutParams wLayoutParams;
    /**
     * Index into list of the item now loaded.
     */
    private int curSong;
    // Set when onPause paused a playing item, so that onResume plays it again.
    private boolean isPlayOnResume;
    /**
     * Pauses playback when a call rings or is answered; nothing here resumes it when the call
     * ends.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK
                    || state == TelephonyManager.CALL_STATE_RINGING) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        playMusic(false);
                    }

                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    private TelephonyManager mTelephonyMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new VideoView(this);
        mView.imgPre.setOnClickListener(this);
        mView.imgPlay.setOnClickListener(this);
        mView.imgNext.setOnClickListener(this);
        mView.sbMain.setOnTouchListener(this);
        mView.rlClick.setOnTouchListener(this);
        createNewSurface();

        InterstitialUtils.LoadInterstitial(getApplicationContext());
    }

    private void initData() {
        detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The value passed is true when the tap is left of mView.halfScreenWidth.
                setTimeWard(e.getX() < mView.halfScreenWidth);
                return false;
            }
        });
        // Without a "pos" extra, playback starts at index 0.
        curSong = getIntent().getIntExtra("pos", 0);
        list = Global.sList;
        // An empty list leaves nothing to play, so the handler, update loop and player are never
        // created, and the activity shows a toast and closes.
        if (list.size() > 0) {
            myHandler = new Handler();
            // Reschedules itself only while mediaPlayer is non-null, so releaseMedia setting it to
            // null ends the loop. While the user is dragging (mIsTouch), the seek bar is left
            // alone so its thumb doesn't jump back.
            UpdateSongTime = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                if (!mIsTouch) {
                                    startTime = mediaPlayer.getCurrentPosition();
                                    mView.tvTime.setText(Utils.convertMilisecondToFullHour(startTime));
                                    mView.sbMain.setProgress(startTime);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        myHandler.postDelayed(this, 100);
                    }
                }
            };
            updatePlayer(true);
            initService();

            mView.imgScrop.setImageResource(mView.CROP_SCREENS_ID[Utils.getIntPreferences(getApplicationContext(), "VideoView")]);
            isLoadDataDone = true;

        } else {
            if (curSong >= 0 && curSong < list.size()) {
                OpenFileUtils.openWith(this, list.get(curSong).mDir);
            }
            Toast.makeText(getApplicationContext(), "Can not play this video", Toast.LENGTH_LONG).show();
            finish();
        }


    }

    private void setTimeWard(boolean plus) {
        if (mediaPlayer != null) {
            // The value from mView.showWard is scaled by 1000 into the millisecond units of the
            // seek bar. The target is clamped to 0..max: with progress 5000 and an offset of
            // -10000, the target becomes 0 rather than -5000.
            int pos = mView.showWard(plus) * 1000;
            int tagetPos = mView.sbMain.getProgress() + pos;
            if (tagetPos < 0) {
                tagetPos = 0;
            } else if (tagetPos > mView.sbMain.getMax()) {
                tagetPos = mView.sbMain.getMax();
            }
            mView.sbMain.setProgress(tagetPos);
            mediaPlayer.seekTo(tagetPos);
        }
    }

    private void createNewSurface() {
        mView.holder = mView.mVideoView.getHolder();
        mView.holder.setKeepScreenOn(true);
        mView.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Removing before adding keeps the activity from being registered twice if this runs again
        // on the same holder.
        mView.holder.removeCallback(this);
        mView.holder.addCallback(this);
        mView.gestureScale = new ScaleGestureDetector(getApplicationContext(), this);

    }

    private boolean isInitMedia() {
        try {
            // MediaPlayer.create returns null when the source can't be opened, so the next line
            // throws and control goes to the catch block.
            mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.parse(list.get(curSong).mDir));
            mediaPlayer.setOnCompletionListener(this);
            startTime = mediaPlayer.getCurrentPosition();
            if (list.get(curSong).mType.equals("Music")) {
                mView.imgMain.setVisibility(View.VISIBLE);
                ViewUtils.loadImage(mView.imgMain, list.get(curSong).mDir, list.get(curSong).mType, true);
            } else {
                mView.imgMain.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            // The unplayable item is dropped from the shared list and the index reset to 0, but
            // false is returned and nothing plays until the user picks another item. If even this
            // fails, the activity closes.
            try {
                Toast.makeText(getApplicationContext(), "Can not play " + list.get(curSong).mName, Toast.LENGTH_LONG).show();
                list.remove(curSong);
                curSong = 0;

            } catch (Exception e1) {
                e1.printStackTrace();
                finish();
            }
            return false;
        }
    }

    public void updatePlayer(boolean isPlay) {
        if (mediaPlayer != null) {
            // The old position is kept in startTime before the player is released and replaced.
            startTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.release();
        }
        if (isInitMedia()) {
            mView.initOrientation(list.get(curSong), mediaPlayer);
            playMusic(isPlay);
            // Resumes from the position saved for this path by releaseMedia; onCompletion saves 0,
            // so a finished item starts again from the beginning.
            mediaPlayer.seekTo(Utils.getIntPreferences(getApplicationContext(), "VIDEO_POS" + list.get(curSong).mDir));
            try {
                // The new player must be attached to the surface holder or video frames have
                // nowhere to draw.
                mediaPlayer.setDisplay(mView.holder);
            } catch (Exception e) {
            }
        }
    }

    private void playMusic(boolean isPlay) {
        if (mediaPlayer != null) {
            // Any pending tick is removed first so only one update loop ever runs, whichever way
            // isPlay goes.
            myHandler.removeCallbacks(UpdateSongTime);
            if (isPlay) {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();

                myHandler.postDelayed(UpdateSongTime, 100);
                mView.imgPlay.setImageResource(R.drawable.ic_pause);

            } else {
                mView.imgPlay.setImageResource(R.drawable.ic_play);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            // The tag holds the opposite of the requested state, true meaning the button now shows
            // "play".
            mView.imgPlay.setTag(!isPlay);
        }

    }

    private void initService() {
        // pause playback on incoming or active calls
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyMgr != null) {
            try {
                mTelephonyMgr.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        wLayoutParams = getWindow().getAttributes();
        // Restores the brightness saved by doTouch, stored as 0..30 and applied as a fraction; a
        // saved value of 0 is skipped, so the window keeps its default level.
        if (Utils.getIntPreferences(getApplicationContext(), "BRIGHTNESS") > 0) {
            try {
                wLayoutParams.screenBrightness = Utils.getIntPreferences(getApplicationContext(), "BRIGHTNESS") / (float) 30;
                getWindow().setAttributes(wLayoutParams);
            } catch (Exception e) {
            }
        }

    }

    protected void onPause() {
        // Remembers whether playback was running, so onResume restarts only what onPause itself
        // paused.
        isPlayOnResume = mediaPlayer != null && mediaPlayer.isPlaying();
        if (isPlayOnResume) playMusic(false);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (isPlayOnResume) playMusic(true);
        mView.visibleLayout();
    }

    protected void onDestroy() {
        if (mTelephonyMgr != null) {
            // The call listener is unregistered before the player is released so a late call event
            // can't reach a released player.
            mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        releaseMedia();
        // The interstitial is shown only after releaseMedia has saved the position and freed the
        // player.
        InterstitialUtils.ShowInterstitial(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the screen is locked, Back only brings the controls back instead of leaving.
        if (!mView.mIsLock) {
            super.onBackPressed();
        } else {
            mView.visibleLayout();
        }
    }

    private float initialX = 0;
    private float initialY = 0;
    /**
     * True once a single-finger drag has locked to horizontal movement, which means seeking.
     */
    private boolean mIsSeek;
    /**
     * True while the user drags the seek bar or swipes to seek; the update loop skips its seek bar
     * writes then.
     */
    private boolean mIsTouch;
    /**
     * True once a drag has moved far enough to choose an axis; reset on each ACTION_DOWN.
     */
    private boolean mIsLockTouch;

    @SuppressWarnings("deprecation")

    @Override
    public void onClick(View v) {
        if (v.equals(mView.imgPre)) {
            backAndNext(false);
        } else if (v.equals(mView.imgPlay)) {
            if (mediaPlayer != null)
                playMusic(!mediaPlayer.isPlaying());
        } else if (v.equals(mView.imgNext)) {
            backAndNext(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mView.sbMain) {
            if (mediaPlayer != null) {
                // Each move seeks straight to the thumb position and shows the time in both
                // labels; mIsTouch holds off the update loop until the finger lifts.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    mIsTouch = true;
                    mView.visibleLayout();
                    mView.tvStatus.setVisibility(View.VISIBLE);
                    String time = Utils.convertMilisecondToFullHour(mView.sbMain.getProgress());
                    mView.tvStatus.setText(time);
                    mView.tvTime.setText(time);
                    mediaPlayer.seekTo(mView.sbMain.getProgress());

                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mIsTouch = false;
                }
            }
            // The activity's onTouchEvent result is returned, so when it is false the seek bar
            // also handles the event and moves its thumb.
            return super.onTouchEvent(event);
        } else if (v == mView.rlClick) {
            if (mView.mIsLock) {
                mView.visibleLayout();
            } else {
                // Two or more fingers go only to the pinch detector, and single-finger handling
                // waits until mView.isscaleFactor is cleared after a pinch.
                if (event.getPointerCount() > 1) {
                    mView.gestureScale.onTouchEvent(event);
                } else if (!mView.isscaleFactor) {
                    changeSingleTouch(event);
                }
            }

        }
        // Events on the overlay are always consumed.
        return true;
    }

    private void changeSingleTouch(MotionEvent event) {
        // Every single-finger event also goes to the gesture detector so double taps reach
        // setTimeWard.
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                mIsLockTouch = false;
                mView.visibleLayout();
                break;
            case MotionEvent.ACTION_MOVE:
                final float changeX = event.getX();
                final float changeY = event.getY();
                final float newX = (initialX - changeX);
                final float newY = (initialY - changeY);

                // The first axis to pass 20 pixels wins, and vertical is tested first. A move of
                // 25 pixels both ways locks to brightness or volume, not seeking.
                if (!mIsLockTouch) {
                    if (Math.abs(newY) > 20) {
                        mIsLockTouch = true;
                        mIsSeek = false;
                    } else if (Math.abs(newX) > 20) {
                        mIsLockTouch = true;
                        mIsSeek = true;
                    }
                } else {
                    // Deltas are measured from the last point that triggered a step, because
                    // initialX or initialY is reset after each step. Dragging right 10 pixels
                    // gives newX = -10, and doTouch receives -700.
                    if (mIsSeek) {
                        if (newX < -4) {
                            doTouch(1, newX * 70);
                            initialX = event.getX();
                        } else if (newX > 4) {
                            doTouch(2, newX * 70);
                            initialX = event.getX();
                        }
                    } else {
                        // Only the sign matters for brightness and volume; doTouch ignores the
                        // distance for ids 3 to 6. Dragging down gives a negative newY, which
                        // lowers the level.
                        if (newY < -16) {
                            if (event.getX() < mView.halfScreenWidth) {
                                doTouch(3, newY);
                            } else {
                                doTouch(5, newY);
                            }
                            initialY = event.getY();
                        } else if (newY > 16) {
                            if (event.getX() < mView.halfScreenWidth) {
                                doTouch(4, newY);
                            } else {
                                doTouch(6, newY);
                            }
                            initialY = event.getY();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsTouch = false;
                mIsSeek = false;
                break;
        }
    }

    // 1, 2: seek; 3, 4: brightness down/up; 5, 6: volume down/up
    private void doTouch(final int id, final float distance) {
        switch (id) {
            case 1:
            case 2:
                if (mediaPlayer != null) {
                    mIsTouch = true;
                    // The distance is subtracted, so -700 from a rightward drag moves 700 ms
                    // forward from the current progress. Only the lower bound is clamped here.
                    int newSeekValue = mView.sbMain.getProgress() + -(int) distance;
                    if (newSeekValue < 0) {
                        newSeekValue = 0;
                    }
                    mView.sbMain.setProgress(newSeekValue);
                    mediaPlayer.seekTo(newSeekValue);
                    String time = Utils.convertMilisecondToFullHour(newSeekValue);
                    mView.tvStatus.setText(time);
                    mView.tvTime.setText(time);
                }
                break;
            case 3:
            case 4:
                try {
                    // Brightness is kept as an integer 0..30 and applied as value/30. A window
                    // brightness of 0.5 reads as 15, and one step up makes it 16, or about 0.533.
                    // The result is clamped to 0..30 and saved so that initService can restore it.
                    // A window with no level of its own (-1) starts from the screen's 0..255 level.
                    float current = wLayoutParams.screenBrightness >= 0 ? wLayoutParams.screenBrightness
                            : Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
                    int old = (int) (current * 30);
                    int newBri;
                    if (id == 4) {
                        newBri = old + 1;
                    } else {
                        newBri = old - 1;
                    }
                    if (newBri > 30) {
                        newBri = 30;
                    } else if (newBri < 0) {
                        newBri = 0;
                    }
                    try {
                        wLayoutParams.screenBrightness = newBri / (float) 30;
                        getWindow().setAttributes(wLayoutParams);
                    } catch (Exception e) {
                    }
                    Utils.setIntPreferences(getApplicationContext(), "BRIGHTNESS", newBri);
                    mView.tvStatus.setText("BRIGHTNESS\n" + newBri);
                } catch (Exception e) {

                }
                break;
            case 5:
            case 6:
                try {
                    int newVol;
                    // Volume moves one step of the music stream per call. The label reads the
                    // level back after setting it, so it shows what the system actually applied,
                    // not newVol.
                    int old = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (id == 6) {
                        newVol = old + 1;
                    } else {
                        newVol = old - 1;
                    }

                    try {
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mView.tvStatus.setText("VOLUME\n" + am.getStreamVolume(AudioManager.STREAM_MUSIC));

                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
                break;

        }
        // Whatever the gesture, the status label is shown and the controls are made visible again.
        mView.tvStatus.setVisibility(View.VISIBLE);
        mView.visibleLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is created only when the first surface exists. A later surface, for example
        // after returning to the activity, just has the existing player attached to it.
        if (mediaPlayer == null)
            initData();
        else {
            try {
                mediaPlayer.setDisplay(mView.holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive full screen is applied again on each focus gain, because the system can
            // clear these flags when focus is lost.
            mView.mVideoView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        }
    }

    private void releaseMedia() {
        if (myHandler != null) {
            myHandler.removeCallbacks(UpdateSongTime);
        }

        if (isLoadDataDone) {
            if (mediaPlayer != null) {
                // A position is saved only after more than one second of playback and while
                // curSong still indexes the list.
                if (mediaPlayer.getCurrentPosition() > 1000 && curSong < list.size()) {
                    Utils.setIntPreferences(getApplicationContext(), "VIDEO_POS" + list.get(curSong).mDir,
                            mediaPlayer.getCurrentPosition());
                }
                // The completion listener is cleared before release so finishing playback can't
                // start another load during teardown.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.release();
                mediaPlayer = null;

            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The saved position for this path is reset, so any reload of it starts from 0.
        Utils.setIntPreferences(getApplicationContext(), "VIDEO_POS" + list.get(curSong).mDir, 0);
        startTime = 0;
        int repeat = Utils.getIntPreferences(getApplicationContext(), "REPEAT");
        // With REPEAT 2 the same item is reloaded paused at the start, with 1 it is reloaded and
        // played, and with 0 the next item plays. Any other value stops after this item.
        if (repeat == 2) {
            updatePlayer(false);
        } else {
            if (repeat == 1) {
                updatePlayer(true);
            } else {
                if (repeat == 0) {
                    // auto play next song
                    if (mp.getDuration() != 0) {
                        backAndNext(true);
                    }
                }
            }
        }
    }

    private void backAndNext(boolean isNext) {
        if (list != null) {
            if (list.size() > 0) {
                int newPos = curSong;
                // With RANDOM at 1, items follow list order and wrap at both ends: from index 0,
                // "previous" goes to the last item.
                if (Utils.getIntPreferences(getApplicationContext(), "RANDOM") == 1) {
                    if (isNext) {
                        newPos++;
                        if (newPos >= list.size()) {
                            newPos = 0;
                        }
                    } else {
                        // After 30 s (startTime at or above 30000 ms), "previous" restarts the
                        // current item instead of changing items.
                        if (mediaPlayer != null && startTime >= 30000) {
                            mediaPlayer.seekTo(0);
                            return;
                        }
                        newPos--;
                        if (newPos < 0) {
                            newPos = list.size() - 1;
                        }
                    }

                } else if (Utils.getIntPreferences(getApplicationContext(), "RANDOM") == 0) {
                    if (isNext) {
                        // With RANDOM at 0, mPastSongs keeps the order of items played. It is
                        // cleared once it holds as many entries as the list, seeded with the
                        // current index when empty, and each pick is added to it.
                        if (mView.mPastSongs.size() >= list.size()) {
                            mView.mPastSongs = new ArrayList<>();
                        }
                        if (mView.mPastSongs.size() == 0)
                            mView.mPastSongs.add(curSong);
                        // The pick comes from 0 up to list.size(), excluding the indices already
                        // in mPastSongs.
                        newPos = Utils.getRandomWithExclusion(0, list.size(), mView.mPastSongs);
                        mView.mPastSongs.add(newPos);
                    } else {
                        //replay if play over 30s
                        if (mediaPlayer != null && startTime >= 30000) {
                            mediaPlayer.seekTo(0);
                            return;
                        }
                        // "Previous" goes back to the second-to-last entry and drops the last one.
                        // With one entry or none, newPos stays curSong and the current item
                        // reloads.
                        if (mView.mPastSongs.size() > 1) {
                            newPos = mView.mPastSongs.get(mView.mPastSongs.size() - 2);
                            mView.mPastSongs.remove(mView.mPastSongs.size() - 1);
                        }
                    }
                }

                // The bound check keeps an index that no longer fits the list, for example after
                // isInitMedia removed an item, from being loaded.
                if (list.size() > newPos) {
                    mView.visibleLayout();
                    curSong = newPos;
                    updatePlayer(true);
                }
            }
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Each scale step passes only the relative factor of this gesture event to the view.
        mView.changeVideoScale(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mView.tvStatus.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // mView.isscaleFactor is cleared 500 ms after the pinch ends, so the fingers lifting one
        // by one aren't read as a seek, brightness or volume drag.
        new Handler().postDelayed(() -> mView.isscaleFactor = false, 500);
    }


}
