/*
 * Binds the widgets of the main playback screen and keeps them in step with the current audio file
 * and with the stored "PATH", "REPEAT" and "RANDOM" preferences. The constructor finds every view,
 * handles clicks on the cut, repeat and random buttons, fills the static folder paths in KeyUtils,
 * resolves the starting file into the "PATH" preference and mFileName, and then sets up the grid,
 * the repeat and random icons and the banner. setCurSong reads mFileName, recolours the bars from
 * the song colour and passes the stored play range to changeRange. showNotification loads cover
 * art with Glide before it starts MediaPlayerService.
 */
package com.pelvevex.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.evlelio.waveform.WaveformView;
import com.pelvevex.adapter.ItemAdapter;
import com.pelvevex.ads.NativeAds;
import com.pelvevex.dialog.CustomDialog;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.notification.MediaPlayerService;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.util.Global;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.RealPathUtils;
import com.pelvevex.voice.changer.R;

import it.sephiroth.android.library.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Listens for clicks only on imgCut, imgRepeat and imgRandom; the constructor gives the other
 * views no listener.
 */
public class MainView implements View.OnClickListener {
    private final AppCompatActivity mActivity;
    /**
     * Null means the file in mFileName has no SongModel, and setCurSong then shows only the raw
     * path.
     */
    public SongModel mcurSong;
    public final CardView cvMain;
    private final CardView cvPlayer;
    public RecyclerView lvAMSearch;
    public ImageView imgMenu;
    public TextView tvRecord;
    private final TextView tvPath;
    public ImageView imgRecord;
    public FrameLayout btnOption;
    public ImageView imgPlay;
    public ImageView imgMic;
    private final ImageView imgCut;
    public FrameLayout rlRecord;
    public FrameLayout rlMic;
    public TextView tvMic;
    public TextView tvTime;
    public android.widget.SeekBar sbMain;
    public NavigationView nav_view;
    public DrawerLayout drawer;
    public ArrayList<ItemModel> mdata;
    public ItemAdapter adapter;
    public WaveformView mRealtimeWaveformView;
    public TextView tvCountTime;
    private final AppBarLayout ablMain;
    private final ImageView imgRepeat;
    public ImageView imgPre;
    public ImageView imgNext;
    private final ImageView imgRandom;
    /**
     * Taken from the "VOICE_VOICE" preference and used as the suffix of the default save name in
     * saveFileDialog.
     */
    public String mCurPreset;
    /**
     * Holds two entries, start at [0] and end at [1], in the same units as mcurSong.mTime.
     */
    public int[] mRangeTime;
    /**
     * Path of the current file, first set by initMain from the "PATH" preference and written back
     * by setCurSong.
     */
    public String mFileName;
    //Ads
    private final FrameLayout fmBanner;
    /**
     * Stays null until initBanner runs, so showAd, hideAd and releaseAd each check it before use.
     */
    private AdView banner;
    public TextToSpeech tts;
    private final RangeSeekBar vRangeTime;
    public TelephonyManager mTelephonyMgr;

    public MainView(AppCompatActivity activity) {
        mActivity = activity;

        // finish() only asks the activity to close, so the rest of the constructor still runs
        // after it.
        if (!mActivity.getPackageName().equals("com.pelvevex.voice.changer"))
            mActivity.finish();

        // If the native library cannot be found, this throws UnsatisfiedLinkError and construction
        // stops here.
        System.loadLibrary("SuperpoweredExample");

        cvMain = mActivity.findViewById(R.id.cvMain);
        cvPlayer = mActivity.findViewById(R.id.cvPlayer);
        lvAMSearch = mActivity.findViewById(R.id.lvAMSearch);
        imgMenu = mActivity.findViewById(R.id.imgAMFav);
        tvRecord = mActivity.findViewById(R.id.tvRecord);
        tvPath = mActivity.findViewById(R.id.tvpath);
        imgRecord = mActivity.findViewById(R.id.imgRecord);
        btnOption = mActivity.findViewById(R.id.btnOption);
        imgPlay = mActivity.findViewById(R.id.imgPlay);
        imgMic = mActivity.findViewById(R.id.imgMic);
        imgCut = mActivity.findViewById(R.id.imgCut);
        rlRecord = mActivity.findViewById(R.id.rlRecord);
        rlMic = mActivity.findViewById(R.id.rlMic);
        tvMic = mActivity.findViewById(R.id.tvMic);
        tvTime = mActivity.findViewById(R.id.tvTime);
        sbMain = mActivity.findViewById(R.id.sbMain);
        nav_view = mActivity.findViewById(R.id.nav_view);
        drawer = mActivity.findViewById(R.id.drawer_layout);
        mRealtimeWaveformView = mActivity.findViewById(R.id.waveformView);
        tvCountTime = mActivity.findViewById(R.id.tvCountTime);
        ablMain = mActivity.findViewById(R.id.ablMain);
        imgRepeat = mActivity.findViewById(R.id.imgRepeat);
        imgPre = mActivity.findViewById(R.id.imgPre);
        imgNext = mActivity.findViewById(R.id.imgNext);
        imgRandom = mActivity.findViewById(R.id.imgRandom);
        fmBanner = mActivity.findViewById(R.id.fmBanner);
        vRangeTime = mActivity.findViewById(R.id.vRangeTime);


        tvPath.setSelected(true);
        TouchEffectUtils.attach(imgMenu);
        TouchEffectUtils.attach(imgPlay);
        TouchEffectUtils.attach(imgRepeat);
        TouchEffectUtils.attach(imgPre);
        TouchEffectUtils.attach(imgNext);
        TouchEffectUtils.attach(imgRandom);
        TouchEffectUtils.attach(imgCut);

        imgCut.setOnClickListener(this);
        imgRepeat.setOnClickListener(this);
        imgRandom.setOnClickListener(this);

        mTelephonyMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        // Must run before initMain, which falls back to KeyUtils.SAVE_FILE_PATH and expects that
        // path to be set already.
        initFiles();

        mCurPreset = Utils.getStringPreferences(mActivity.getApplicationContext(), "VOICE_VOICE");

        initMain();

        initList();

        intSongRand();

        initBanner();
    }


    /**
     * Writes mFileName to "PATH" even when songModel is null, so mFileName has to be updated
     * before this call. Given a song, it reads the file length, shows it, recolours the app bar,
     * player card and status bar, and restores the saved range.
     */
    public void setCurSong(SongModel songModel) {
        mcurSong = songModel;
        Utils.setStringPreferences(mActivity.getApplicationContext(), "PATH", mFileName);
        if (mcurSong == null) {
            tvPath.setText(mFileName);
        } else {
            if (FileProcessingUtils.isSkipFile(mFileName)) {
                // Clears a stored seek time for files that FileProcessingUtils marks to skip, and
                // writes only when a non-empty value is stored.
                if (!Utils.getStringPref(mActivity, "SEEK_TIME" + mFileName).equals(""))
                    Utils.setStringPref(mActivity, "SEEK_TIME" + mFileName, "");
            }
            mcurSong.mTime = Utils.getFileDuration(mFileName);
            updateTime(tvTime, mcurSong.mTime);

            // Color.parseColor throws IllegalArgumentException if mColor is not a colour string
            // such as "#FF5722".
            int mFavColor = Color.parseColor(mcurSong.mColor);

            tvPath.setText(mcurSong.mName + " - " + mcurSong.mDir);
            ablMain.setBackgroundColor(mFavColor);
            cvPlayer.setBackgroundTintList(ColorStateList.valueOf(mFavColor));
            mActivity.getWindow().setStatusBarColor(mFavColor);

            mRangeTime = FileProcessingUtils.getTime(this.mActivity.getApplicationContext(), this.mcurSong.mDir, this.mcurSong.mTime);
            // Progress is set to the range start, so the seek bar opens at the start of the saved
            // range.
            changeRange(mRangeTime[0], mRangeTime[0], mRangeTime[1], this.mcurSong.mTime);
        }
    }

    /**
     * Builds the default name from the file name without its extension plus the preset. For
     * example, "/x/voice.wav" with preset "Robot" gives "voice_Robot", while a name with no dot
     * gets no underscore, so "voice" gives "voiceRobot".
     */
    public void saveFileDialog() {
        File file = new File(mFileName);
        String fName = (file.getName().contains(".")) ?
                file.getName().substring(0, file.getName().lastIndexOf('.')) + "_" : file.getName();
        String defaultName = fName + mCurPreset;
        if (mCurPreset.equals("Custom")) {
            // With no locale given, the pattern is formatted in the device's default locale, and a
            // "_month-day_hour-minute" suffix is added.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd_HH-mm");
            String currentDateandTime = sdf.format(new Date());
            defaultName += ("_" + currentDateandTime);
        }
        CustomDialog.showEditTextDialog(mActivity, "RENAME", "FILE NAME", "", defaultName);
    }


    /**
     * Uses five grid columns in portrait and ten in landscape.
     */
    public void initList() {
        int iSpanCount = 5;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            iSpanCount = 10;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this.mActivity.getApplicationContext(), iSpanCount);
        lvAMSearch.setLayoutManager(layoutManager);
    }


    public void loadingProgress() {
        imgMenu.setEnabled(false);
        imgMenu.setImageResource(R.drawable.progress_bg);
        // The cast works only while progress_bg is an animation-list drawable; any other drawable
        // type throws ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) imgMenu.getDrawable();
        animationDrawable.start();
    }

    /**
     * Re-enables the menu and swaps the animated drawable for the static icon, which takes the
     * animation off screen.
     */
    public void finishLoadingProgress() {
        imgMenu.setEnabled(true);
        imgMenu.setImageResource(R.drawable.ic_menu);
    }


    /**
     * Writes paths into static KeyUtils fields that the whole app shares. The bundled sample is
     * copied from assets only when neither recorded.wav nor recorded.mp4 exists, so an existing
     * recording is not overwritten.
     */
    public void initFiles() {
        KeyUtils.SDCARD_PATH = FileUtils.getExportFolder(mActivity.getApplicationContext());
        KeyUtils.SAVE_FILE_PATH = KeyUtils.SDCARD_PATH + "/VoiceChanger9x/";
        KeyUtils.TEMP_FOLDER = FileUtils.getTempFolder(mActivity.getApplicationContext());
        KeyUtils.RECORD_FILE_PATH = KeyUtils.SAVE_FILE_PATH + "recorded.wav";
        KeyUtils.RECORD_VIDEO_PATH = KeyUtils.SAVE_FILE_PATH + "recorded.mp4";
        if (!new File(KeyUtils.RECORD_FILE_PATH).exists() && !new File(KeyUtils.RECORD_VIDEO_PATH).exists()) {
            FileUtils.copyAssetToFolder(mActivity.getApplicationContext(), "recorded.wav", KeyUtils.SAVE_FILE_PATH);
        }
    }

    /**
     * Tries the intent's data URI first, then its EXTRA_STREAM. If neither gives an existing file,
     * the stored "PATH" is kept, and if that is empty or missing, it falls back to the bundled
     * recorded.wav.
     */
    private void initMain() {
        StringBuilder path = null;
        try {
            if (mActivity.getIntent().getData() != null) {
                path = new StringBuilder(RealPathUtils.getRealPath(mActivity.getApplicationContext(), mActivity.getIntent().getData()));
            } else if (mActivity.getIntent().getExtras() != null && mActivity.getIntent().getExtras().get(Intent.EXTRA_STREAM)
                    != null) {
                path = new StringBuilder(RealPathUtils.getRealPath(mActivity.getApplicationContext(), Uri.parse(String.valueOf(mActivity.getIntent().getExtras().get(Intent.EXTRA_STREAM)))));
            }
        } catch (Exception e) {
            // A failure while resolving the path is only logged, so path stays null and is
            // replaced by an empty string below.
            e.printStackTrace();
        }

        if (path == null) {
            path = new StringBuilder();
        }

        // When the resolved text is not a file, it is read as a URI and rebuilt under external
        // storage without its first segment. For example, "/external/Music/a.mp3" has the segments
        // external, Music and a.mp3, and becomes "<storage>/Music/a.mp3"; an empty path has no
        // segments and is left unchanged.
        if (!new File(path.toString()).exists()) {
            Uri p = Uri.parse(path.toString());
            List<String> segments = p.getPathSegments();
            if (segments.size() > 1) {
                path = new StringBuilder(Environment.getExternalStorageDirectory() + "");
                for (int i = 1; i < segments.size(); i++)
                    path.append("/").append(segments.get(i));
            }
        }
        // Only an existing file replaces the stored path, so an unusable intent keeps the
        // previously chosen file.
        if (new File(path.toString()).exists()) {
            Utils.setStringPreferences(mActivity.getApplicationContext(), "PATH", path.toString());
        }
        if (Utils.getStringPref(mActivity.getApplicationContext(), "PATH").equals("") || !new File(Utils.getStringPref(mActivity.getApplicationContext(), "PATH")).exists()) {
            Utils.setStringPreferences(mActivity.getApplicationContext(), "PATH", KeyUtils.SAVE_FILE_PATH + "recorded.wav");
        }

        mFileName = Utils.getStringPref(mActivity.getApplicationContext(), "PATH");
    }

    /**
     * Treats the duration as milliseconds and pads minutes and seconds to two digits. For example,
     * 125000 gives 125 seconds, shown as "02:05". Minutes are not capped, so 6000000 gives
     * "100:00".
     */
    public void updateTime(TextView tvTime, int currentDuration) {
        int totalSecond = currentDuration / 1000;

        String iMintueText = String.valueOf(totalSecond / 60);
        String iSecondText = String.valueOf(totalSecond % 60);

        if (iMintueText.length() == 1) {
            iMintueText = "0" + iMintueText;
        }

        if (iSecondText.length() == 1) {
            iSecondText = "0" + iSecondText;
        }

        tvTime.setText(iMintueText + ":" + iSecondText);
    }


    @Override
    public void onClick(View v) {
        // Repeat cycles 0, 1, 2, then back to 0; a stored value outside 0 to 2 matches no branch
        // and is left as it is.
        if (v == imgRepeat) {
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 2);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") == 2) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "REPEAT", 0);
            }
            intSongRand();
        } else if (v == imgRandom) {
            // Random toggles between 0 and 1, and intSongRand redraws both icons afterwards.
            if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 1);
            } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
                Utils.setIntPreferences(mActivity.getApplicationContext(), "RANDOM", 0);
            }
            intSongRand();
        } else if (v == imgCut) {
            // Passes mcurSong as it stands, which may be null if no song is set.
            CustomDialog.showSeekRange(mActivity, mcurSong);
        }
    }

    /**
     * Sets the icons from the stored values: RANDOM 0 shows ic_random_press and 1 shows ic_random,
     * while REPEAT 0, 1 and 2 show ic_repeat_all, ic_repeat_1 and ic_repeat. Other values leave
     * the current icon in place.
     */
    public void intSongRand() {
        if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 0) {
            imgRandom.setImageResource(R.drawable.ic_random_press);
        } else if (Utils.getIntPreferences(mActivity.getApplicationContext(), "RANDOM") == 1) {
            imgRandom.setImageResource(R.drawable.ic_random);
        }

        int repeat = Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT");
        if (repeat == 0) {
            imgRepeat.setImageResource(R.drawable.ic_repeat_all);
        } else if (repeat == 1) {
            imgRepeat.setImageResource(R.drawable.ic_repeat_1);
        } else if (repeat == 2) {
            imgRepeat.setImageResource(R.drawable.ic_repeat);
        }
    }

    public void showAd() {
        // In portrait, cvMain is handed to NativeAds; in landscape the card is hidden instead.
        if (mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            NativeAds.getView(cvMain);
        } else {
            cvMain.setVisibility(View.GONE);
        }
        // The banner container is made visible only once initBanner has created the banner.
        if (banner != null) fmBanner.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when there is no current song. When the "PATH" file is missing, it shows a
     * toast instead.
     */
    public void showNotification(final boolean mIsPlaying) {
        if (mActivity != null && new File(Utils.getStringPreferences(mActivity.getApplicationContext(), "PATH")).exists()) {
            if (mcurSong != null) {
                Glide
                        .with(mActivity.getApplicationContext())
                        .asBitmap()
                        .load(mcurSong.mType.endsWith("Music") ? (Object) FileProcessingUtils.getAlbumImage(mActivity.getApplicationContext(), mcurSong.mDir) : (Object) mcurSong.mDir)
                        .apply(new RequestOptions().centerCrop().error(R.drawable.ic_launcher).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).timeout(3000).priority(Priority.HIGH))
                        .into(new SimpleTarget<Bitmap>(512, 512) {
                            // Both the success and failure callbacks store a bitmap in
                            // Global.mMusicAva before starting the service, so the service is
                            // started only after the image load finishes.
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Global.mMusicAva = resource;
                                startNoti(mIsPlaying);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // errorDrawable is the ic_launcher fallback set in the request
                                // options above.
                                Global.mMusicAva = FileUtils.drawableToBitmap(errorDrawable);
                                startNoti(mIsPlaying);
                            }
                        });
            }
        } else {
            if (mActivity != null)
                Toast.makeText(mActivity.getApplicationContext(), "file not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the file again because Glide calls back asynchronously. The action string tells
     * MediaPlayerService whether to play or pause, and it is started as a foreground service.
     */
    private void startNoti(boolean mIsPlaying) {
        if (new File(Utils.getStringPreferences(mActivity.getApplicationContext(), "PATH")).exists()) {
            Intent serviceIntent = new Intent(mActivity.getApplicationContext(), MediaPlayerService.class);
            if (mIsPlaying) {
                serviceIntent.setAction("ACTION_PLAY_FROM_ACTIVITY");
            } else {
                serviceIntent.setAction("ACTION_PAUSE_FROM_ACTIVITY");
            }
            ContextCompat.startForegroundService(mActivity.getApplicationContext(), serviceIntent);
        }
    }

    /**
     * The banner is added to its container first, and its size is set before loadAd, because the
     * ads library needs a size before it loads an ad.
     */
    private void initBanner() {
        banner = new AdView(mActivity);

        String bannerAds = "YOUR_AD_UNIT_ID";

        banner.setAdUnitId(bannerAds);

        fmBanner.addView(banner);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdSize adSize = getAdSize();
        banner.setAdSize(adSize);
        banner.loadAd(adRequestBuilder.build());
    }

    public void hideAd() {
        // Hides the banner container only if a banner exists, but hides the native ad card in
        // every case.
        if (banner != null) fmBanner.setVisibility(View.GONE);
        cvMain.setVisibility(View.GONE);
    }

    public void releaseAd() {
        if (banner != null) banner.destroy();
    }

    /**
     * Converts the screen width to density-independent pixels for an adaptive anchored banner. For
     * example, 1080 px at density 2.625 gives an adWidth of 411.
     */
    private AdSize getAdSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    public void changeRange(int progress, int start, int end, int max) {
        // The max is set first, so the progress is not clamped to an earlier song's length.
        sbMain.setMax(max);
        sbMain.setProgress(progress);
        // A range covering the whole length hides the range bar. For example, start 0, end 30000
        // and max 30000 hide it, while start 5000, end 20000 and max 30000 show it.
        if (end - start == max) {
            vRangeTime.setVisibility(View.GONE);
        } else {
            vRangeTime.setMax(max);
            vRangeTime.setProgress(start, end);
            if (vRangeTime.getVisibility() == View.GONE) {
                vRangeTime.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when a range and a song with a positive length exist, the range ends before the
     * song does, and REPEAT is not 0. For example, an end of 20000 on a 30000 song with REPEAT 1
     * gives true. The range start is not checked.
     */
    public boolean isChangeRangeTime() {
        return (mRangeTime != null && mcurSong != null && mcurSong.mTime > 0 && mRangeTime[1] < mcurSong.mTime) && Utils.getIntPreferences(mActivity.getApplicationContext(), "REPEAT") != 0;
    }
}
