/*
 * Runs a media-browser service around one MediaSessionCompat that drives a foreground media
 * notification. Notification buttons and activity requests arrive as start intents, and
 * handleIntent turns them into session transport controls. The session's play and pause callbacks
 * rebuild the notification with the opposite button and push playback state and metadata from the
 * song at the "PATH" preference. Headset buttons reaching the session are counted with a shared
 * handler and Runnable: one press gives play, two give next, three or more give previous. Each
 * event goes to the InterfaceUtils listener; with no listener, stop events end the foreground
 * state and other events go to ReplaceTo.SplashPage.
 */
package com.pelvevex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.pelvevex.activity.MainActivity;
import com.pelvevex.data.ProcessData;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.Global;
import com.pelvevex.util.ReplaceTo;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class MediaPlayerService extends MediaBrowserServiceCompat {

    /**
     * Both buildNotification and buildStop post to this channel, and both register it on Android O
     * and later.
     */
    private static final String CHANNEL_ID = "9x_voice_changer_music_player";
    private static final CharSequence name = "Media playback";
    private static final String description = "Media playback controls";
    /**
     * Every startForeground call uses this id, so the stop notification replaces the playback one.
     */
    private final int NOTI_ID = 45451;

    private MediaSessionCompat mMediaSession;
    private PlaybackStateCompat.Builder mStateBuilder;

    /**
     * These strings serve both as start-intent actions on notification buttons and as the event
     * text sent to the listener.
     */
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";

    /**
     * The _FROM_ACTIVITY actions drive the session only and never go through sendEvent.
     */
    public static final String ACTION_STOP_FROM_ACTIVITY = "ACTION_STOP_FROM_ACTIVITY";
    public static final String ACTION_PAUSE_FROM_ACTIVITY = "ACTION_PAUSE_FROM_ACTIVITY";
    public static final String ACTION_PLAY_FROM_ACTIVITY = "ACTION_PLAY_FROM_ACTIVITY";

    private Handler handler;
    /**
     * Presses counted since the last time pendingRunnable ran; only the main-thread handler
     * touches it.
     */
    private int pressCount = 0;
    /**
     * One Runnable instance is reused so removeCallbacks in handlePhoneSet can cancel the pending
     * run. Example: three presses 200 ms apart restart the timer each time, and 500 ms after the
     * third it sees 3 and sends previous.
     */
    private Runnable pendingRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        pendingRunnable = () -> {
            if(pressCount == 1){
                sendEvent(ACTION_PLAY);
            }
            else if(pressCount == 2){
                sendEvent(ACTION_NEXT);
            }
            else if(pressCount>=3){
                sendEvent(ACTION_PREVIOUS);
            }
            pressCount = 0;
        };
        // The session must exist before onStartCommand arrives, because handleIntent goes through
        // mMediaSession.
        initMediaSession();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Released with the service, not when a client unbinds: notification and media button
        // actions go on using the session while the service runs.
        mMediaSession.release();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;
        String action = intent.getAction();
        // Notification actions first notify the listener or, with none, open the splash page or
        // stop the service, and only then drive the session. Only play and pause callbacks rebuild
        // the notification; next, previous and the stop button's callback do not.
        switch (action) {
            case ACTION_PAUSE:
                sendEvent(intent.getAction());
                mMediaSession.getController().getTransportControls().pause();
                break;
            case ACTION_PLAY:
                sendEvent(intent.getAction());
                mMediaSession.getController().getTransportControls().play();
                break;
            case ACTION_NEXT:
                sendEvent(intent.getAction());
                mMediaSession.getController().getTransportControls().skipToNext();
                break;
            case ACTION_PREVIOUS:
                sendEvent(intent.getAction());
                mMediaSession.getController().getTransportControls().skipToPrevious();
                break;
            // ACTION_STOP's value is uppercase "ACTION_STOP", unlike the other button actions, so
            // the notification's stop button must carry exactly this string.
            case ACTION_STOP:
                sendEvent(intent.getAction());
                mMediaSession.getController().getTransportControls().stop();
                break;
            case ACTION_PLAY_FROM_ACTIVITY:
                mMediaSession.getController().getTransportControls().play();
                break;
            case ACTION_PAUSE_FROM_ACTIVITY:
                mMediaSession.getController().getTransportControls().pause();
                break;
            case ACTION_STOP_FROM_ACTIVITY:
                mMediaSession.getController().getTransportControls().stop();
                break;
            default:
                break;
        }
    }

    /**
     * With no listener, stop requests end the foreground state through stopservice, and any other
     * event opens the splash page via ReplaceTo.SplashPage.
     */
    private void sendEvent(String event){
        if(InterfaceUtils.mListener!=null){
            InterfaceUtils.sendEvent(new String[]{"NOTI_EVENT", event});
        }
        else{
            if(!ACTION_STOP_FROM_ACTIVITY.equals(event) && !ACTION_STOP.equals(event)){
                ReplaceTo.SplashPage(getApplicationContext());
            }
            else{
                stopservice(buildStop().build());
            }
        }
    }

    /**
     * All buttons share request code 1, but the intent action is part of PendingIntent equality,
     * so each action gets its own PendingIntent. FLAG_IMMUTABLE is added from Android S on, and
     * earlier versions pass 0.
     */
    private NotificationCompat.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(intentAction);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, flags);
        return new NotificationCompat.Action.Builder(icon, title, pendingIntent).build();

    }

    private void buildNotification(NotificationCompat.Action action) {
        try {
            // The song is reloaded from the file named by the "PATH" preference on every rebuild.
            // If it loads as null, the service is stopped instead of showing a notification.
            SongModel songModel = ProcessData.getItemFromFile(new File(Utils.getStringPref(getApplicationContext(), "PATH")));
            if(songModel==null){
                stopservice(buildStop().build());
                return;
            }
            NotificationManager notificationManager;
            // Create a new notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            // Compact view indices 1, 2 and 3 refer to the actions added below: play/pause, next
            // and stop. Previous, at index 0, shows only in the expanded view.
            builder.setSmallIcon(R.drawable.icon_music)
                    .setLargeIcon(Global.mMusicAva)
                    .setContentTitle(songModel.mName)
                    .setContentText(Utils.convertMilisecondToHours(songModel.mTime) + " - " + songModel.mArtist)
                    .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP))
                    .setOngoing(false)
                    .setAutoCancel(true)
                    // Set the style to MediaStyle
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2, 3)
                            .setShowCancelButton(false));
            // Add the previous, play/pause, next and stop actions.
            builder.addAction(generateAction(android.R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS))
                    .addAction(action)
                    .addAction(generateAction(android.R.drawable.ic_media_next, "Next", ACTION_NEXT))
                    .addAction(generateAction(android.R.drawable.ic_menu_close_clear_cancel, ACTION_STOP, ACTION_STOP));

            // Tapping the notification opens MainActivity with CLEAR_TOP and CLEAR_TASK, which
            // clears the existing task.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(intent);


            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is registered again on each build; creating a channel whose id already
            // exists does not fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel =
                        new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription(description);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if(notificationManager!=null)
                    notificationManager.createNotificationChannel(mChannel);
            }

            int playbackState;
            // The Pause action is offered while playing.
            if (Objects.requireNonNull(action.getTitle()).toString().equals("Pause")) {
                playbackState = PlaybackStateCompat.STATE_PLAYING;
            } else {
                playbackState = PlaybackStateCompat.STATE_PAUSED;
            }
            // The notification is posted before the session metadata is updated.
            startForeground(NOTI_ID, builder.build());
            updateMediaSessionMetaData(songModel, playbackState, Global.mMusicAva);
        }catch (Exception | OutOfMemoryError e){
            stopservice(buildStop().build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void initMediaSession() {
        // An active session is kept as is; a new one is built only when there is none or it is
        // inactive.
        if (mMediaSession != null && mMediaSession.isActive())
            return;
        mMediaSession = new MediaSessionCompat(getApplicationContext(), "voice changer player session");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // This first state lists the supported actions but sets no state;
        // updateMediaSessionMetaData later replaces it with PLAYING or PAUSED.
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_STOP);
        mMediaSession.setPlaybackState(mStateBuilder.build());
        mMediaSession.setActive(true);
        //Callback
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                // Called for play from handleIntent; the rebuilt notification then offers Pause.
                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
            }

            @Override
            public void onPause() {
                super.onPause();
                buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
            }

            @Override
            public void onStop() {
                super.onStop();
                stopservice(buildStop().build());
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Only key-up events are handled here: play/pause-type keys go to the press
                // counter, and next/previous are sent at once. The intent still goes to super
                // afterwards, so the default media-button handling applies as well.
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            handlePhoneSet();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                            sendEvent(ACTION_NEXT);
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                            sendEvent(ACTION_PREVIOUS);
                        }
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
        setSessionToken(mMediaSession.getSessionToken());
    }

    /**
     * Each press restarts the 500 ms wait, so pendingRunnable runs once after the last press of a
     * burst.
     */
    private void handlePhoneSet(){
        pressCount++;
        handler.removeCallbacks(pendingRunnable);
        handler.postDelayed(pendingRunnable, 500);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle bundle) {
        // A null root refuses every browser client, so only the session and its token are used.
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    /**
     * Update the state based on whether music is playing and whether we are paused.
     */
    private void updateMediaSessionMetaData(SongModel mSong, int playbackState, Bitmap face) {
        // Always update state and static metadata
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mSong.mArtist);
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mSong.mName);
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mSong.mName);
        metaBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mSong.mTime);
        metaBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, face);
        // The builder is rebuilt with the same action mask as in initMediaSession. Position and
        // speed are both set to 0.
        mStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_STOP)
                .setState(playbackState, 0, 0);
        mMediaSession.setPlaybackState(mStateBuilder.build());
        // If building or setting the metadata runs out of memory, the state set above is kept and
        // the metadata is skipped.
        try{
            mMediaSession.setMetadata(metaBuilder.build());
        }
        catch (OutOfMemoryError e){
        }
    }

    /**
     * On O and later, startForeground puts the stop notification under NOTI_ID, and
     * stopForeground(true) then removes it; stopSelf is not called there. Below O, only stopSelf
     * runs.
     */
    private void stopservice(Notification mNoti){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTI_ID, mNoti);
            stopForeground(true);
        } else {
            stopSelf();
        }
    }


    /**
     * Builds a minimal notification tied to the session token and registers the channel on O and
     * later. Its only use is as the short-lived notification passed to stopservice.
     */
    private NotificationCompat.Builder buildStop(){
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(false)
                .setAutoCancel(true);
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mMediaSession.getSessionToken())
                .setShowCancelButton(false));
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        return builder;
    }
}
