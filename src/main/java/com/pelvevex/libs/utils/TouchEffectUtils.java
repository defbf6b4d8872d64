/*
 * Sets a touch listener that halves a view's alpha on press and restores it on release. Setting it
 * replaces any earlier touch listener on that view.
 */
package com.pelvevex.libs.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is touched. The listener never consumes the event, so the view's own
 * click and long-click handling still runs.
 */
public class TouchEffectUtils {

    public static void attach(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel restores the alpha too, so a gesture that a parent takes over never
                // leaves the view dimmed.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });
    }
}
