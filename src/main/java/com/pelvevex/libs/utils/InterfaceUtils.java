/*
 * Holds one static listener shared by every instance: setListener replaces it, and sendEvent
 * passes the array on only while one is set, otherwise dropping it.
 */
package com.pelvevex.libs.utils;

/**
 * Carries events, as String arrays, from dialogs, views and services to the one listener set.
 */
public class InterfaceUtils {
    public static EventListener mListener;

    public interface EventListener {
        void eventCompleted(Object params);
    }

    public void setListener(EventListener listener) {
        mListener = listener;
    }

    public static void sendEvent(String[] params) {
        if (mListener != null) {
            mListener.eventCompleted(params);
        }
    }
}
