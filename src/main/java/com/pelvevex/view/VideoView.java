/*
 * Builds and runs a full-screen video player screen around a SurfaceView. The constructor inflates
 * the layout, sets the window flags, finds the views and routes some button clicks to onClick.
 * initOrientation then picks an orientation for each item and sizes the surface through
 * changeVideoSize, which reads the display mode from the "VideoView" preference that changeLayout
 * cycles. visibleLayout shows the controls, and the hideLayout runnable hides them again after 5
 * seconds and resets the seek overlay that showWard builds up. changeVideoScale applies pinch zoom
 * as a percentage of the video's pixel size, and changeVideoSize resets that percentage to 100.
 */
package com.pelvevex.view;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;

public class VideoView implements View.OnClickListener {
    public ScaleGestureDetector gestureScale;
    /**
     * Zoom as a percentage of the video's pixel size: 100 means 1:1. changeVideoScale clamps it to
     * the range 20 to 1000.
     */
    private float scaleFactor;
    /**
     * Set to true on the first pinch. This class never sets it back to false.
     */
    public boolean isscaleFactor;
    /**
     * The index matches the "VideoView" mode values 0 to 3 that changeVideoSize switches on, and
     * the index into CROP_SCREENS_ID.
     */
    private final String[] CROP_SCREENS = {"FIT TO SCREEN",
            "STRETCH",
            "CROP", "100%"};

    public int[] CROP_SCREENS_ID = {R.drawable.ic_scale_screen,
            R.drawable.ic_stretch,
            R.drawable.ic_crop, R.drawable.ic_100};

    private final Handler handler;
    private final AppCompatActivity mActivity;
    public ImageView imgMain;
    private final LinearLayout rlController;
    public RelativeLayout rlClick;
    public SurfaceView mVideoView;
    private final TextView tvTittle;
    public TextView tvTime, tvBackwardTime, tvForwardTime;
    private final TextView tvTotalTime;
    public TextView tvStatus;
    public SeekBar sbMain;
    private final ImageView imgBack;
    private final ImageView imgFullScreen;
    private final ImageView imgRandom;
    private final ImageView imgRepeat;
    private final ImageView imgLock;
    private final ImageView imgLock2;
    private final ImageView imgCast;
    public ImageView imgPre, imgPlay, imgNext, imgScrop;
    public int halfScreenWidth;
    public LinearLayout llBackward, llForward;
    private int timeWard, timeCount;
    private final LinearLayout llTopBar;
    public SurfaceHolder holder;
    private int mVideoHeight;
    private int mVideoWidth;
    private SongModel mItem;
    /**
     * Holds the orientation most recently requested here. changeVideoSize reads it to decide
     * whether to swap the decor view's sides, because a requested rotation may not have taken
     * effect yet.
     */
    private int mScreenOrientation;
    public boolean mIsLock;
    /**
     * Cleared each time random mode is toggled. This class does not otherwise read it.
     */
    public ArrayList<Integer> mPastSongs;

    public VideoView(AppCompatActivity activity) {
        mActivity = activity;
        mActivity.setContentView(R.layout.activity_video);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 28 on, a translucent status bar and short-edges cutout mode let the video draw
        // under a display notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mActivity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Passing zero for both animations suppresses the activity transition.
        mActivity.overridePendingTransition(0, 0);
        imgMain = mActivity.findViewById(R.id.imgMain);
        mVideoView = mActivity.findViewById(R.id.videoView);
        llTopBar = mActivity.findViewById(R.id.llTopBar);
        rlController = mActivity.findViewById(R.id.rlController);
        rlClick = mActivity.findViewById(R.id.rlClick);
        tvTittle = mActivity.findViewById(R.id.tvTittle);
        tvTime = mActivity.findViewById(R.id.tvTime);
        sbMain = mActivity.findViewById(R.id.sbMain);
        tvTotalTime = mActivity.findViewById(R.id.tvTotalTime);
        tvStatus = mActivity.findViewById(R.id.tvStatus);
        imgBack = mActivity.findViewById(R.id.imgBack);
        imgFullScreen = mActivity.findViewById(R.id.imgFullScreen);
        imgRandom = mActivity.findViewById(R.id.imgRandom);
        imgRepeat = mActivity.findViewById(R.id.imgRepeat);

        imgLock = mActivity.findViewById(R.id.imgLock);
        imgLock2 = mActivity.findViewById(R.id.imgLock2);

        imgPre = mActivity.findViewById(R.id.imgPre);
        imgPlay = mActivity.findViewById(R.id.imgPlay);
        imgNext = mActivity.findViewById(R.id.imgNext);
        imgScrop = mActivity.findViewById(R.id.imgScrop);
        imgCast = mActivity.findViewById(R.id.imgCast);

        llBackward = mActivity.findViewById(R.id.llBackward);
        tvBackwardTime = mActivity.findViewById(R.id.tvBackwardTime);
        llForward = mActivity.findViewById(R.id.llForward);
        tvForwardTime = mActivity.findViewById(R.id.tvForwardTime);

        TouchEffectUtils.attach(imgBack);
        TouchEffectUtils.attach(imgFullScreen);
        TouchEffectUtils.attach(imgLock);
        TouchEffectUtils.attach(imgPre);
        TouchEffectUtils.attach(imgPlay);
        TouchEffectUtils.attach(imgNext);
        TouchEffectUtils.attach(imgScrop);
        TouchEffectUtils.attach(imgLock2);
        TouchEffectUtils.attach(imgRandom);
        TouchEffectUtils.attach(imgRepeat);
        TouchEffectUtils.attach(imgCast);
        // Only these buttons route to onClick. imgPre, imgPlay and imgNext get the touch effect
        // here but no listener in this class.
        imgCast.setOnClickListener(this);
        imgLock.setOnClickListener(this);
        imgLock2.setOnClickListener(this);

        imgBack.setOnClickListener(this);
        imgRandom.setOnClickListener(this);
        imgRepeat.setOnClickListener(this);

        imgFullScreen.setOnClickListener(this);
        imgScrop.setOnClickListener(this);

        // halfScreenWidth is half the current horizontal extent. It is recomputed whenever the
        // requested orientation changes.
        halfScreenWidth = Utils.getScreenWidth(activity) / 2;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, normally the main thread.
        handler = new Handler();
        // Always hides the unlock button and the status text. The top bar and controller are
        // hidden only when imgPlay's tag is not Boolean true and the item type is "Videos". A null
        // or false tag hides them.
        hideLayout = () -> {
            imgLock2.setVisibility(View.GONE);
            tvStatus.setVisibility(View.GONE);
            boolean isPlay = true;
            if (imgPlay.getTag() != null) {
                isPlay = !(boolean) imgPlay.getTag();
            }
            if (isPlay) {
                if (mItem != null && "Videos".equals(mItem.mType)) {
                    rlController.setVisibility(View.GONE);
                    llTopBar.setVisibility(View.GONE);
                }
            }
            hideWard();
        };

        mIsLock = false;
        // Sets the random and repeat icons from the saved preferences at startup.
        intSongRand();
        mPastSongs = new ArrayList<>();

        NativeBannerAds.getView(activity.findViewById(R.id.cvMain));
        scaleFactor = 100;

    }

    /**
     * Declared after the constructor, but as a final field it is assigned there before any call to
     * visibleLayout can post it.
     */
    private final Runnable hideLayout;

    /**
     * Needs a non-null item and player. The surface is resized only if holder was set before this
     * call and the player reports non-zero video dimensions.
     */
    public void initOrientation(SongModel item, MediaPlayer player) {
        mItem = item;

        // The key is per file. The stored value is the requested orientation plus 100, so a value
        // of 0 means nothing is saved, even for landscape, whose constant is 0.
        int orentation = Utils.getIntPreferences(mActivity.getApplicationContext(), mItem.mDir + "CHANGE_SCREEN");
        if (orentation != 0) {
            // For example, a stored 101 becomes 1 (portrait), which uses half the shorter screen
            // side. A stored 106 becomes 6 (sensor landscape), which uses half the longer side.
            orentation = orentation - 100;
            if (orentation == 1) {
                halfScreenWidth = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight()) / 2;
            } else {
                halfScreenWidth = Math.max(Utils.getScreenWidth(), Utils.getScreenHeight()) / 2;
            }
            mActivity.setRequestedOrientation(orentation);
            mScreenOrientation = orentation;
        } else {
            // With nothing saved, a frame from the file decides the orientation: taller than wide
            // gives portrait, anything else gives sensor landscape. A null frame leaves w and h at
            // 0, which gives landscape.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mItem.mDir);
                Bitmap mImg = retriever.getFrameAtTime();
                int w = 0;
                int h = 0;
                if (mImg != null) {
                    w = mImg.getWidth();
                    h = mImg.getHeight();
                }
                if (w < h) {
                    halfScreenWidth = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight()) / 2;
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                } else {
                    halfScreenWidth = Math.max(Utils.getScreenWidth(), Utils.getScreenHeight()) / 2;
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Utils.release(retriever);
            }
        }
        tvTittle.setText(mItem.mName);
        sbMain.setProgress(0);

        // A duration of 0 is computed from the file and written back into the item. It becomes the
        // seek bar's maximum, so progress uses the same millisecond unit as the total-time label.
        if (item.mTime == 0) {
            item.mTime = Utils.getFileDuration(mItem.mDir);
        }
        tvTotalTime.setText(Utils.convertMilisecondToFullHour(item.mTime));
        sbMain.setMax(item.mTime);
        // These are recorded so that changeVideoSize and changeVideoScale can work from the
        // video's native size. If either is 0, both methods do nothing.
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        changeVideoSize();
    }

    /**
     * When locked, only the unlock button shows. Removing the pending callback before posting it
     * again restarts the 5000 ms timer, so repeated calls keep the controls up until 5 seconds
     * after the last call.
     */
    public void visibleLayout() {
        if (mIsLock) {
            imgLock2.setVisibility(View.VISIBLE);
            llTopBar.setVisibility(View.GONE);
            rlController.setVisibility(View.GONE);
        } else {
            imgLock2.setVisibility(View.GONE);
            llTopBar.setVisibility(View.VISIBLE);
            rlController.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(hideLayout);
        handler.postDelayed(hideLayout, 5000);
    }


    @Override
    public void onClick(View view) {
        if (view.equals(imgLock)) {
            mIsLock = true;
            visibleLayout();
        } else if (view.equals(imgLock2)) {
            mIsLock = false;
            visibleLayout();
        } else if (view.equals(imgBack)) {
            mActivity.finish();
        } else if (view == imgRandom) {
            // Flips "RANDOM" between 0 and 1. Any other stored value is left unchanged. The icons
            // are refreshed afterwards either way.
            mPastSongs = new ArrayList<>();
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 0);
            }
            intSongRand();
        } else if (view == imgRepeat) {
            // Cycles "REPEAT" through 0, 1, 2 and back to 0. The else-if chain makes each click
            // advance exactly one step, and an unknown value is left as it is.
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 2);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 2) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 0);
            }
            intSongRand();
        } else if (view == imgFullScreen) {
            try {
                // Portrait switches to sensor landscape, and any other requested orientation
                // switches to portrait.
                if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    halfScreenWidth = Math.max(Utils.getScreenWidth(), Utils.getScreenHeight()) / 2;
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                } else {
                    halfScreenWidth = Math.min(Utils.getScreenWidth(), Utils.getScreenHeight()) / 2;
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                if (mItem != null) {
                    // Saves the choice in the same +100 form that initOrientation decodes, for
                    // example portrait 1 is stored as 101. Nothing is saved or resized before an
                    // item is set.
                    Utils.setIntPreferences(mActivity.getApplicationContext(), mItem.mDir + "CHANGE_SCREEN", mActivity.getRequestedOrientation() + 100);
                    changeVideoSize();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.equals(imgScrop)) {
            tvStatus.setVisibility(View.VISIBLE);
            // Shows the name of the new mode in tvStatus. changeLayout restarts the hide timer,
            // which clears it again.
            changeLayout();
        } else if (view.equals(imgCast)) {
            IntentUtils.enablingWiFiDisplay(mActivity);
        }
    }


    /**
     * Maps the saved preferences to icons. A "RANDOM" or "REPEAT" value outside the handled cases
     * leaves that icon as it is.
     */
    private void intSongRand() {
        if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
            imgRandom.setImageResource(R.drawable.ic_random_press);
        } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
            imgRandom.setImageResource(R.drawable.ic_random);
        }
        switch (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT")) {
            case 0:
                imgRepeat.setImageResource(R.drawable.ic_repeat_all);
                break;
            case 1:
                imgRepeat.setImageResource(R.drawable.ic_repeat_1);
                break;
            case 2:
                imgRepeat.setImageResource(R.drawable.ic_repeat);
                break;

        }
    }

    private void changeVideoSize() {

        // A product of at most 1 covers unknown (0) dimensions, and a null holder means there is
        // no surface to size yet.
        boolean isPortaint = mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (holder != null && mVideoWidth * mVideoHeight > 1) {
            // get the video and view dimensions
            int width = mActivity.getWindow().getDecorView().getWidth();
            int height = mActivity.getWindow().getDecorView().getHeight();
            int mode = Utils.getIntPreferences(mActivity.getApplicationContext(), "VideoView");

            // For example, a decor view of 1080x2340 while landscape is requested becomes
            // 2340x1080, so the layout targets the size the screen will have after the rotation.
            if ((width > height && isPortaint)
                    || width < height && !isPortaint) {
                width = mActivity.getWindow().getDecorView().getHeight();
                height = mActivity.getWindow().getDecorView().getWidth();
            }
            // ar is the video's aspect ratio and dar is the view's.
            float ar = (float) mVideoWidth / mVideoHeight;
            float dar = (float) width / height;
            // Keeps the surface buffer at the video's native size, so the surface is scaled to
            // whatever layout size is set below.
            holder.setFixedSize(mVideoWidth, mVideoHeight);

            // set display size; an unknown mode keeps the current size
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            switch (mode) {
                case 0:
                    // Mode 0 fits inside the view. For a 1920x1080 video (ar about 1.78) in a
                    // 2340x1080 view (dar about 2.17), dar is not below ar, so the result is width
                    // 1080 * 1.78 = 1920 and height 1080.
                    if (dar < ar) {
                        lp.height = (int) (width / ar);
                        lp.width = width;
                    } else {
                        lp.width = (int) (height * ar);
                        lp.height = height;
                    }
                    break;
                case 1:
                    // Mode 1 fills the view exactly and ignores the aspect ratio.
                    lp.width = width;
                    lp.height = height;
                    break;
                case 2:
                    // Mode 2 fills the view and overflows one side. With the same numbers, dar >
                    // ar, so width is 2340 and height is 2340 / 1920 * 1080, about 1316.
                    if (dar > ar) {
                        lp.width = width;
                        lp.height = (int) ((float) width / mVideoWidth * mVideoHeight);

                    } else {
                        lp.width = (int) ((float) height / mVideoHeight * mVideoWidth);
                        lp.height = height;
                    }
                    break;
                case 3:
                    // Mode 3 uses the video's own pixel size.
                    lp.width = mVideoWidth;
                    lp.height = mVideoHeight;
                    break;
            }

            mVideoView.setLayoutParams(lp);
            mVideoView.invalidate();
            // After a layout change, the next pinch starts again from 100 percent.
            scaleFactor = 100;
        }
    }

    private void changeLayout() {
        // Advances the mode and wraps from 3 to 0. For example, mode 3 becomes 4, which is reset
        // to 0 and shown as "FIT TO SCREEN".
        int i = Utils.getIntPreferences(mActivity.getApplicationContext(), "VideoView") + 1;
        if (i > 3) {
            i = 0;
        }
        tvStatus.setText(CROP_SCREENS[i]);
        Utils.setIntPreferences(mActivity.getApplicationContext(), "VideoView", i);
        imgScrop.setImageResource(CROP_SCREENS_ID[Utils.getIntPreferences(mActivity.getApplicationContext(), "VideoView")]);
        // Shows the controls and restarts the hide timer, then applies the new mode at once.
        visibleLayout();
        changeVideoSize();
    }

    /**
     * Resets the counters so that the next showWard burst starts from the base step.
     */
    private void hideWard() {
        llBackward.setVisibility(View.GONE);
        llForward.setVisibility(View.GONE);
        timeCount = 0;
        timeWard = 0;
    }

    /**
     * Returns the signed seek step in seconds: the total timeWard is multiplied by 1000 for the
     * millisecond label. Each call in one visible burst adds 5 more than the last, so the first
     * step is 5 + TIME_WARD and the second 10 + TIME_WARD.
     */
    public int showWard(boolean isBackWard) {
        timeCount++;
        tvStatus.setVisibility(View.GONE);

        if (isBackWard) {
            llBackward.setVisibility(View.VISIBLE);
            // Switching direction clears the counters after timeCount was already incremented, so
            // the first step after a switch is TIME_WARD alone.
            if (llForward.getVisibility() == View.VISIBLE) {
                llForward.setVisibility(View.GONE);
                timeCount = 0;
                timeWard = 0;
            }
            timeWard = timeWard + (timeCount * 5 + KeyUtils.TIME_WARD);
            tvBackwardTime.setText("- " + Utils.convertMilisecondToMinuteWard(timeWard * 1000));
            return -(timeCount * 5 + KeyUtils.TIME_WARD);

        } else {
            // Same reset as the backward branch. This branch makes the forward overlay visible
            // only after updating timeWard.
            if (llBackward.getVisibility() == View.VISIBLE) {
                llBackward.setVisibility(View.GONE);
                timeCount = 0;
                timeWard = 0;
            }

            timeWard = timeWard + (timeCount * 5 + KeyUtils.TIME_WARD);
            llForward.setVisibility(View.VISIBLE);
            tvForwardTime.setText(Utils.convertMilisecondToMinuteWard(timeWard * 1000));
            return (timeCount * 5 + KeyUtils.TIME_WARD);
        }
    }

    /**
     * Multiplies the running percentage by the pinch factor, clamps it to 20 to 1000 and truncates
     * it to two decimals. For example, 100 * 1.05 gives 105, and 25 * 0.5 = 12.5 is raised to 20.
     */
    public void changeVideoScale(float pinchFactor) {
        if (mVideoHeight == 0 || mVideoWidth == 0) return;
        float minScaleFactor = 0.2f;
        float maxScaleFactor = 10.0f;
        isscaleFactor = true;
        scaleFactor *= pinchFactor;
        scaleFactor = scaleFactor < minScaleFactor * 100 ? minScaleFactor * 100
                : scaleFactor;
        scaleFactor = scaleFactor > maxScaleFactor * 100 ? maxScaleFactor * 100
                : scaleFactor;
        scaleFactor = (int) (scaleFactor * 100) / 100f;
        tvStatus.setText((int) scaleFactor + "%");
        visibleLayout();
        // Sizes the view as the video's pixel size times the percentage, so a 1920x1080 video at
        // 150 becomes 2880x1620.
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        float heightrt = scaleFactor;
        lp.height = (int) (mVideoHeight * heightrt / 100);
        lp.width = (int) (mVideoWidth * heightrt / 100);
        mVideoView.setLayoutParams(lp);
    }

}
