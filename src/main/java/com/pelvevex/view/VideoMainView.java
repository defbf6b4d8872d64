/*
 * Runs two jobs for one activity screen: a muted preview of the selected video file, and a camera
 * recording that shows a live preview while it writes to a file. The preview appears in a small
 * card or across the whole screen. For playback, changeFile builds a MediaPlayer, and the
 * SurfaceHolder callbacks of this class attach it to whichever of the two player surfaces becomes
 * ready. playMedia and seekMedia then follow the caller's play, pause, speed and position. For
 * recording, startInitCamera opens a camera, and the preview view's surfaceCallback starts a
 * capture session that feeds both the preview and a MediaRecorder. releaseRecord stops the
 * recorder, closes the camera and passes a kept file to the export step, and it waits on the
 * semaphore that the camera state callbacks release.
 */
package com.pelvevex.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.pelvevex.ffmpeg.ExportFfmpeg;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoMainView implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    /**
     * Links camera open and close: startInitCamera takes the permit, the state callbacks return
     * it, and releaseRecord takes it again before closing the device.
     */
    private Semaphore mCameraOpenCloseLock;
    private CameraDevice.StateCallback mCameraStateCB;
    private CameraCaptureSession mPreviewSession;
    private CameraDevice mCameraDevice;
    private SongModel mItem;
    private MediaPlayer mediaPlayer;
    /**
     * holder belongs to the small player view and holderFull to the full-screen view; holderFull
     * stays null until full screen is first shown.
     */
    private SurfaceHolder holder, holderFull;
    /**
     * Fed by the camera capture session; it is non-null from initRecordFile until releaseRecord
     * releases it.
     */
    private MediaRecorder recorderVideo;
    private final Activity mActivity;
    private final ImageView imgFullScreen;
    private final VideoView vvVideoPlayer;
    private final CardView flVideoPlayer;
    private final CardView flRecordVideo;
    private final CardView cvPlayer;
    private final FrameLayout fmBanner;
    private final SurfaceView vvRecordVideo;
    private final VideoView vvVideoPlayerFull;
    private final FrameLayout flVideoPlayerFull;
    private final CoordinatorLayout clMain;
    private boolean isCreateRecord;
    /**
     * The requested orientation saved when full screen is entered and restored when it is left.
     */
    private int curOrent;

    /**
     * The activity layout must already contain every looked-up view. The instance registers itself
     * on the small player's holder, so surfaceCreated can attach a player once that surface
     * exists.
     */
    public VideoMainView(Activity mActivity) {
        this.mActivity = mActivity;
        vvVideoPlayer = mActivity.findViewById(R.id.vvVideoPlayer);
        imgFullScreen = mActivity.findViewById(R.id.imgFullScreen);
        flVideoPlayer = mActivity.findViewById(R.id.flVideoPlayer);
        flRecordVideo = mActivity.findViewById(R.id.flRecordVideo);
        vvRecordVideo = mActivity.findViewById(R.id.vvRecordVideo);
        clMain = mActivity.findViewById(R.id.clMain);
        cvPlayer = mActivity.findViewById(R.id.cvPlayer);
        fmBanner = mActivity.findViewById(R.id.fmBanner);
        vvVideoPlayerFull = mActivity.findViewById(R.id.vvVideoPlayerFull);
        flVideoPlayerFull = mActivity.findViewById(R.id.flVideoPlayerFull);
        TouchEffectUtils.attach(imgFullScreen);
        imgFullScreen.setOnClickListener(this);
        createNewSurface();
    }

    /**
     * mItem is stored first because isInitMedia reads its path. The small card is shown only for a
     * "Videos" item whose player builds. Any other item, null included, hides the card and frees
     * the player.
     */
    public void changeFile(SongModel item) {
        mItem = item;
        if (item != null && item.mType.equals("Videos")) {
            if (isInitMedia()) {
                flVideoPlayer.setVisibility(View.VISIBLE);
            } else {
                flVideoPlayer.setVisibility(View.GONE);
                releaseMedia();
            }
        } else {
            flVideoPlayer.setVisibility(View.GONE);
            releaseMedia();
        }
    }

    /**
     * Full-screen state is read from the container's visibility rather than from a flag.
     * changeVideoSize and getParamsByLand therefore switch targets as soon as showFullVideo
     * changes that visibility.
     */
    public boolean isFullScreen() {
        return flVideoPlayerFull.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        if (v == imgFullScreen) {
            showFullVideo(true);
        }
    }

    /**
     * true hides the main layout, player card and banner, shows the full-screen view, and turns
     * the screen to the video's shape. false reverses each of these steps and moves the picture
     * back to the small surface.
     */
    public void showFullVideo(boolean willShow) {
        if (willShow) {
            // Saved before it is overwritten below, so leaving full screen restores the caller's
            // own orientation request.
            curOrent = mActivity.getRequestedOrientation();
            clMain.setVisibility(View.GONE);
            cvPlayer.setVisibility(View.GONE);
            fmBanner.setVisibility(View.GONE);
            flVideoPlayerFull.setVisibility(View.VISIBLE);
            vvVideoPlayerFull.setVisibility(View.VISIBLE);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The first time, the full-screen holder gets this object as its callback, and
            // surfaceCreated attaches the player once the surface exists. On later entries the
            // surface already exists, so the player is attached directly.
            if (holderFull == null) {
                holderFull = vvVideoPlayerFull.getHolder();
                holderFull.setKeepScreenOn(true);
                holderFull.removeCallback(this);
                holderFull.addCallback(this);
            } else if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holderFull);
            }
            if (mediaPlayer != null) {
                // The orientation follows the video's own shape. For example, 1920x1080 requests
                // sensor landscape, and 720x1280 or a square video requests portrait.
                boolean isLand = mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight();
                if (isLand) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // This runs after the full-screen container is made visible, so changeVideoSize
                // takes its full-screen branch and sizes vvVideoPlayerFull.
                changeVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(),
                        mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight());
            }
        } else {
            clMain.setVisibility(View.VISIBLE);
            cvPlayer.setVisibility(View.VISIBLE);
            fmBanner.setVisibility(View.VISIBLE);
            flVideoPlayerFull.setVisibility(View.GONE);
            vvVideoPlayerFull.setVisibility(View.GONE);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
            // Restores the value saved on entry. If full screen was never entered, curOrent is
            // still 0.
            mActivity.setRequestedOrientation(curOrent);
        }
    }

    /**
     * Sizes whichever view is showing and fixes its surface buffer to the same pixels, so the
     * picture keeps the video's aspect ratio. land chooses the small box's shape in
     * getParamsByLand and the screen's orientation in full screen.
     */
    public void changeVideoSize(int width, int height, boolean land) {
        if (!isFullScreen()) {
            ViewGroup.LayoutParams vps = vvVideoPlayer.getLayoutParams();
            int[] rs = getParamsByLand(land, width, height);
            vps.width = rs[0];
            vps.height = rs[1];
            vvVideoPlayer.setLayoutParams(vps);
            vvVideoPlayer.invalidate();
            holder.setFixedSize(rs[0], rs[1]);
        } else {
            ViewGroup.LayoutParams vps = vvVideoPlayerFull.getLayoutParams();
            int[] rs = getParamsByLand(land, width, height);
            vps.width = rs[0];
            vps.height = rs[1];
            vvVideoPlayerFull.setLayoutParams(vps);
            vvVideoPlayerFull.invalidate();
            holderFull.setFixedSize(rs[0], rs[1]);
        }
    }

    // Fits the video aspect ratio into the small player box or the whole screen.
    private int[] getParamsByLand(boolean land, int width, int height) {
        DisplayMetrics screen = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // Small-box sizes are in dp and converted to pixels: 160x180 for portrait and 180x130 for
        // landscape.
        int surfaceWidth = Utils.convertDpToPixels(160, mActivity.getApplicationContext());
        int surfaceHeight = Utils.convertDpToPixels(180, mActivity.getApplicationContext());
        if (land) {
            surfaceWidth = Utils.convertDpToPixels(180, mActivity.getApplicationContext());
            surfaceHeight = Utils.convertDpToPixels(130, mActivity.getApplicationContext());
        }
        if (isFullScreen()) {
            surfaceWidth = screen.widthPixels;
            surfaceHeight = screen.heightPixels;
            // In full screen the box is turned to match the video's shape. For example, a
            // landscape video on a screen still reported as 1080x2340 is fitted into 2340x1080,
            // the size it will have after the rotation request.
            if (land && surfaceHeight > surfaceWidth) {
                surfaceWidth = screen.heightPixels;
                surfaceHeight = screen.widthPixels;
            } else if (!land && surfaceWidth > surfaceHeight) {
                surfaceWidth = screen.heightPixels;
                surfaceHeight = screen.widthPixels;
            }
        }
        float _vr = (float) width / height;
        float _sr = (float) surfaceWidth / surfaceHeight;
        int _vW, _vH;
        // Compares the box ratio with the video ratio to pick the side that fills. Example: a
        // 1920x1080 video (ratio 1.78) in a 360x260 pixel box (ratio 1.38). The box is relatively
        // narrower, so the width stays 360 and the height becomes 260*1.38/1.78, about 202.
        if (_sr > _vr) {
            _vW = (int) (surfaceWidth * _vr / _sr);
            _vH = surfaceHeight;
        } else {
            _vW = surfaceWidth;
            _vH = (int) (surfaceHeight * _sr / _vr);
        }
        return new int[]{_vW, _vH};
    }

    /**
     * Removing the callback before adding it keeps this object from being registered twice on the
     * same holder.
     */
    private void createNewSurface() {
        holder = vvVideoPlayer.getHolder();
        holder.setKeepScreenOn(true);
        holder.removeCallback(this);
        holder.addCallback(this);
    }

    /**
     * Releases any old player first, so at most one MediaPlayer exists. MediaPlayer.create returns
     * null when the file cannot be opened; the call on it then throws into the catch, so false
     * means no player was kept.
     */
    private boolean isInitMedia() {
        try {
            releaseMedia();
            mediaPlayer = MediaPlayer.create(mActivity.getApplicationContext(),
                    Uri.parse(mItem.mDir));
            mediaPlayer.setOnCompletionListener(this);
            // Attaches to the full-screen surface when that view is showing, otherwise to the
            // small one.
            if (isFullScreen() && holderFull != null) {
                mediaPlayer.setDisplay(holderFull);
            } else if (holder != null) {
                mediaPlayer.setDisplay(holder);
            }
            // Both channels are set to zero, so the preview plays silently.
            mediaPlayer.setVolume(0f, 0f);
            // Sizing here uses the screen's current orientation, unlike showFullVideo, which uses
            // the video's own shape.
            changeVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(),
                    mActivity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when no player exists. Otherwise it detaches the completion listener before
     * release and hides the small card.
     */
    public void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
            flVideoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * progress is a position in milliseconds for MediaPlayer.seekTo. The call is ignored unless
     * the current item is a video and a player exists.
     */
    public void seekMedia(int progress) {
        if (mItem != null && mItem.mType.equals("Videos") && mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Speed is clamped to at most 4, and the playback params are changed only when the speed
     * differs from the current one. Errors from those calls are caught, so play or pause still
     * happens. When playing, a curVideoPos of 0 keeps the current position, and any other value is
     * sought after start.
     */
    public void playMedia(boolean play, float speed, int curVideoPos) {
        if (mItem != null && "Videos".equals(mItem.mType) && mediaPlayer != null) {
            if (speed > 4f) speed = 4f;
            try {
                if (mediaPlayer.getPlaybackParams().getSpeed() != speed) {
                    mediaPlayer.setPlaybackParams(
                            mediaPlayer.getPlaybackParams().setSpeed(speed));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (play) {
                mediaPlayer.start();
                if (curVideoPos != 0) seekMedia(curVideoPos);
            } else {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            flVideoPlayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Opens a camera and lets its callbacks drive the rest. onOpened shows the record box and
     * registers surfaceCallback, whose surfaceCreated starts the preview and the recording.
     * Exceptions thrown here show a toast and turn off the RECORD_VIDEO preference.
     */
    public void startInitCamera() {
        try {
            CameraManager mCameraManager =
                    (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
            // A new one-permit semaphore is made on each call, so the timed acquire takes its
            // single permit. The state callbacks return it once the camera opens, disconnects or
            // fails.
            mCameraOpenCloseLock = new Semaphore(1);
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                return;
            }
            // The list stays empty when there is no camera service, and then neither open branch
            // below runs.
            String[] mCameraIDs = new String[0];
            if (mCameraManager != null) {
                mCameraIDs = mCameraManager.getCameraIdList();
            }
            mCameraStateCB = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull final CameraDevice cameraDevice) {
                    flRecordVideo.setVisibility(View.VISIBLE);
                    final SurfaceHolder mCameraHolder = vvRecordVideo.getHolder();
                    mCameraDevice = cameraDevice;
                    mCameraHolder.addCallback(surfaceCallback);
                    // On the first open the surface may not exist yet, so the preview starts from
                    // surfaceCallback.surfaceCreated; isCreateRecord covers opens while it still
                    // exists (releaseRecord hides it and clears the flag).
                    if (isCreateRecord) {
                        showCameraAndPrepareRecord(mCameraHolder);
                    }
                    // Returns the permit taken in startInitCamera, so a later releaseRecord can
                    // acquire it.
                    mCameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                    // The permit is returned before the device is closed, and the field is cleared
                    // so releaseRecord skips closing it again.
                    mCameraOpenCloseLock.release();
                    cameraDevice.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice cameraDevice, int error) {
                    // Reports the failure, clears the RECORD_VIDEO preference, returns the permit
                    // and then closes the device.
                    Toast.makeText(mActivity.getApplicationContext(),
                            mActivity.getApplicationContext().getString(
                                    R.string.fail_to_connect_to_camera),
                            Toast.LENGTH_LONG
                    ).show();
                    Utils.setBooleanPreferences(mActivity.getApplicationContext(),
                            "RECORD_VIDEO", false);
                    mCameraOpenCloseLock.release();
                    cameraDevice.close();
                    mCameraDevice = null;
                }
            };
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                // The second camera (usually the front one) is used unless the back camera is chosen
                if (mCameraIDs.length >= 2
                        && !Utils.getBooleanPreferences(mActivity.getApplicationContext(),
                        "BACK_VIDEO")) {
                    // A null handler makes the camera deliver callbacks on the calling thread's
                    // looper.
                    mCameraManager.openCamera(mCameraIDs[1], mCameraStateCB, null);
                } else if (mCameraManager != null) {
                    // The first listed camera is used when only one exists or BACK_VIDEO is set.
                    // With no cameras listed, this index throws into the catch.
                    mCameraManager.openCamera(mCameraIDs[0], mCameraStateCB,
                            new Handler());
                }
            }
        } catch (Exception e) {
            Toast.makeText(
                    mActivity.getApplicationContext(),
                    mActivity.getApplicationContext()
                            .getString(R.string.fail_to_connect_to_camera), Toast.LENGTH_LONG
            ).show();
            Utils.setBooleanPreferences(mActivity.getApplicationContext(),
                    "RECORD_VIDEO", false);
        }
    }

    /**
     * Callback for the camera preview view. It starts the preview and recording only when a device
     * is already open, because onOpened registers it after storing the device.
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder sfh) {
            if (mCameraDevice != null) {
                showCameraAndPrepareRecord(sfh);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    // Picks the fps range with the highest upper bound of at least 16 and requests 10..upper.
    private void getRange(final CaptureRequest.Builder builder) {
        try {
            CameraManager mSystemService = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
            if (mSystemService == null) {
                return;
            }
            Range<Integer>[] rangeArr = mSystemService.getCameraCharacteristics(mCameraDevice.getId()).get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (rangeArr == null) {
                return;
            }
            int length = rangeArr.length;
            int index = 0;
            Range<Integer> bestRange = null;
            while (index < length) {
                Range<Integer> candidate = rangeArr[index];
                int upper = candidate.getUpper().intValue();
                // Trace with ranges [15,15], [15,30], [30,30]: the first is skipped since 15 < 16,
                // and [15,30] becomes best with upper 30. [30,30] is not higher, so the request is
                // 10..30. If every upper is below 16, bestRange stays null and no range is set.
                if (upper < 16 || (bestRange != null && upper <= bestRange.getUpper().intValue())) {
                    candidate = bestRange;
                }
                index++;
                bestRange = candidate;
            }
            if (bestRange != null) {
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range.create(10, bestRange.getUpper()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorder is prepared and started inside initRecordFile before its surface is added as a
     * target. One builder feeds both the preview surface and the recorder surface, and once the
     * session is configured the request repeats on both. Failure to configure or to start the
     * repeating request only shows a toast.
     */
    private void showCameraAndPrepareRecord(SurfaceHolder mCameraHolder) {
        try {
            // Set before the preview starts so a later onOpened starts it directly while the
            // surface still exists, since surfaceCallback would not fire again then.
            isCreateRecord = true;
            final CaptureRequest.Builder builder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            initRecordFile();
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(mCameraHolder.getSurface());
            builder.addTarget(mCameraHolder.getSurface());
            surfaces.add(recorderVideo.getSurface());
            builder.addTarget(recorderVideo.getSurface());
            getRange(builder);
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    mPreviewSession = cameraCaptureSession;
                    try {
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        mPreviewSession.setRepeatingRequest(builder.build(), null,
                                null
                        );
                    } catch (Exception e) {
                        Toast.makeText(mActivity.getApplicationContext(),
                                mActivity.getString(R.string.error),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(mActivity.getApplicationContext(),
                            mActivity.getString(R.string.error),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps the display rotation to a recording orientation hint; mirrored for the front camera.
    private int getRotation() {
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = 90;
                break;
            case Surface.ROTATION_90:
                orientation = 0;
                break;
            case Surface.ROTATION_180:
                orientation = 270;
                break;
            case Surface.ROTATION_270:
                orientation = 180;
                break;
        }
        if (!Utils.getBooleanPreferences(mActivity, "BACK_VIDEO")) {
            orientation = 360 - orientation;
        }
        return orientation;
    }

    /**
     * Builds, prepares and starts the recorder in one step. Profiles are tried from 1080p down to
     * LOW, and the first one the device has is used. With none, the format, size, bitrate, encoder
     * and orientation settings are skipped.
     */
    private void initRecordFile() {
        try {
            recorderVideo = new MediaRecorder();
            recorderVideo.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            CamcorderProfile mCamProfile = null;
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                mCamProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                mCamProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                mCamProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
                mCamProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                mCamProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
            if (mCamProfile != null) {
                recorderVideo.setOutputFormat(mCamProfile.fileFormat);
                // The frame rate is capped at 30, so a 60 fps profile records at 30 and a 24 fps
                // profile keeps 24.
                int frameRate = mCamProfile.videoFrameRate > 30 ? 30 :
                        mCamProfile.videoFrameRate;
                recorderVideo.setVideoFrameRate(frameRate);
                recorderVideo.setVideoSize(mCamProfile.videoFrameWidth,
                        mCamProfile.videoFrameHeight);
                recorderVideo.setVideoEncodingBitRate(mCamProfile.videoBitRate);
                recorderVideo.setVideoEncoder(mCamProfile.videoCodec);
                int rotation = getRotation();
                if (rotation != 0 && rotation != 360) {
                    recorderVideo.setOrientationHint(rotation);
                }
            }
            // Writes to a fixed path, which releaseRecord checks and deletes and the export step
            // reads. The maximum duration of 3600000 ms is one hour.
            recorderVideo.setOutputFile(KeyUtils.RECORD_VIDEO_PATH);
            recorderVideo.setMaxDuration(3600000);
            recorderVideo.prepare();
            startRecordVideo();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    mActivity.getApplicationContext(),
                    mActivity.getApplicationContext().getString(R.string.cannot_open_camera),
                    Toast.LENGTH_LONG
            ).show();
            Utils.setBooleanPreferences(mActivity.getApplicationContext(),
                    "RECORD_VIDEO", false);
        }
    }

    /**
     * Works in this order: hide the preview and detach surfaceCallback, stop and free the
     * recorder, then close the camera and export.
     */
    public void releaseRecord() {
        flRecordVideo.setVisibility(View.GONE);
        // Hiding the view destroys the preview surface, so the next open waits for surfaceCreated.
        isCreateRecord = false;
        vvRecordVideo.getHolder().removeCallback(surfaceCallback);
        try {
            if (recorderVideo != null) {
                // stop() throws when no frames were recorded; the catch then releases the recorder
                // and deletes the output file.
                recorderVideo.stop();
                recorderVideo.reset();
                recorderVideo.release();
                recorderVideo = null;
            }
        } catch (Exception e) {
            recorderVideo.release();
            recorderVideo = null;
            FileUtils.deleteFiles(new File(KeyUtils.RECORD_VIDEO_PATH));
            Toast.makeText(mActivity.getApplicationContext(),
                    mActivity.getString(R.string.error),
                    Toast.LENGTH_LONG
            ).show();
        }
        if (mCameraDevice != null) {
            try {
                // Waits for the permit that the state callbacks return. If closing or the export
                // throws, the catch returns it.
                mCameraOpenCloseLock.acquire();
                if (null != mCameraDevice) {
                    mCameraDevice.close();
                    if (mCameraStateCB != null) {
                        // onClosed is called directly on this object's own state callback after
                        // close.
                        mCameraStateCB.onClosed(mCameraDevice);
                    }
                    mCameraDevice = null;
                }
                // Export runs only when a camera device was open, only after it is closed, and
                // only when the recording was kept.
                if (new File(KeyUtils.RECORD_VIDEO_PATH).exists()) ExportFfmpeg.prepareExportList(mActivity, 1F,
                        KeyUtils.RECORD_VIDEO_PATH,
                        KeyUtils.RECORD_FILE_PATH,
                        "recorded",
                        KeyUtils.EXPORT_TYPE.RECORD_VIDEO
                );
            } catch (Exception e) {
                mCameraOpenCloseLock.release();
            }
        }
    }

    /**
     * The RECORD_VIDEO event goes through InterfaceUtils only after start returns. If start
     * throws, a toast is shown and no event is sent.
     */
    private void startRecordVideo() {
        try {
            if (recorderVideo != null) {
                recorderVideo.start();
                InterfaceUtils.sendEvent(new String[]{"RECORD_VIDEO"});
            }
        } catch (Exception e) {
            Toast.makeText(
                    mActivity.getApplicationContext(),
                    mActivity.getString(R.string.error),
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
