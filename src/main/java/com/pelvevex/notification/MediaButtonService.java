/*
 * Turns headset and media key broadcasts into player commands and passes them to InterfaceUtils as
 * {"NOTI_EVENT", action} pairs. Play/pause-type keys are counted and settled after a 500 ms delay:
 * one press sends play, two send next, three or more send previous. Next and previous keys are
 * forwarded at once, and stop is forwarded on key down.
 */
package com.pelvevex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import com.pelvevex.libs.utils.InterfaceUtils;

public class MediaButtonService extends BroadcastReceiver {
    /**
     * Press counter shared by every receiver instance, because it is static and a new receiver
     * object may handle each broadcast; the pending Runnable resets it to 0.
     */
    static int mPhoneSet = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        // Only key-up events are counted, so one physical press counts once even though it also
        // delivers a key-down.
        int action_ = event.getAction();
        if (action_ == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY
                    || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {

                // Each press posts its own Runnable. The first one to run, 500 ms after its press,
                // reads the total and resets it, so later Runnables find 0 and send nothing unless
                // new presses came in. Example: two presses 200 ms apart give 2 at the first run,
                // which sends next.
                mPhoneSet++;
                // Handler() binds to the looper of the calling thread, which for onReceive is the
                // main thread.
                Handler handler = new Handler();
                Runnable r = new Runnable() {

                    @Override
                    public void run() {
                        if(mPhoneSet == 1){
                            sendEvent(MediaPlayerService.ACTION_PLAY);
                        }
                        else if(mPhoneSet == 2){
                            sendEvent(MediaPlayerService.ACTION_NEXT);
                        }
                        else if(mPhoneSet>=3){
                            sendEvent(MediaPlayerService.ACTION_PREVIOUS);
                        }
                        mPhoneSet = 0;
                    }
                };
                if(mPhoneSet>=1){
                    handler.removeCallbacks(r);
                    handler.postDelayed(r, 500);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                sendEvent(MediaPlayerService.ACTION_NEXT);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                sendEvent(MediaPlayerService.ACTION_PREVIOUS);
            }
        } else if (action_ == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_STOP) {
                return;
            }
            sendEvent(MediaPlayerService.ACTION_STOP);
        }
        // Reached for every key-up and for a stop key-down; other key-downs have already returned.
        // A RuntimeException from abortBroadcast is printed instead of propagating out of
        // onReceive.
        try {
            abortBroadcast();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event is dropped when no listener is registered.
     */
    private void sendEvent(String event){
        if(InterfaceUtils.mListener!=null){
            InterfaceUtils.sendEvent(new String[]{"NOTI_EVENT", event});
        }
    }
}
