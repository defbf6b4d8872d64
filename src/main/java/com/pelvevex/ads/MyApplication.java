/*
 * Creates one AppOpenManager when the process starts and holds it in a field for as long as the
 * process lives.
 */
package com.pelvevex.ads;

import android.app.Application;

/**
 * The app's Application class; it creates the app-open ad manager once per process.
 */
public class MyApplication extends Application {
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
