/*
 * Loads and shows a full-screen app-open ad, and allows showing only while an activity whose
 * simple class name is MainActivity is current. Creating MainActivity records it as
 * currentActivity and shows a cached ad if one is ready. Destroying MainActivity calls fetchAd to
 * preload the next ad. A loaded ad stays usable for 24 hours after loadTime, and isShowingAd
 * blocks a second show while one is on screen. Dismissing the ad clears it, so the next fetch
 * loads a fresh one.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelvevex.libs.utils.InterfaceUtils;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private AppOpenAd appOpenAd = null;
    private boolean isShowingAd = false;
    private long loadTime = 0;
    private final MyApplication myApplication;
    private Activity currentActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    /**
     * Returns early while a fresh ad is cached. Otherwise it starts an asynchronous load, and
     * appOpenAd and loadTime change only when onAdLoaded fires. A failed load leaves both
     * unchanged.
     */
    public void fetchAd() {
        if (isAdAvailable()) {
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }

                };
        // Portrait is the default. Landscape is requested only when currentActivity is
        // MainActivity and its configuration reports landscape, so a null currentActivity gives a
        // portrait request.
        int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        if (allowClass(currentActivity)) {
            if (currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
            }
        }
        AdRequest request = getAdRequest();
        AppOpenAd.load(
                myApplication, "YOUR_APP_OPEN_AD_UNIT_ID", request, orientation, loadCallback);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Shows only when no ad is on screen, a cached ad is less than a day old and currentActivity
     * is MainActivity. isShowingAd becomes true in onAdShowedFullScreenContent, not before show is
     * called.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable() && isAllowShowAd()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad makes isAdAvailable false, so the next fetchAd loads
                            // a new ad instead of returning early.
                            appOpenAd = null;
                            isShowingAd = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            InterfaceUtils.sendEvent(new String[]{"SHOW_OPEN_AD"});
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        }
    }

    private boolean wasLoadTimeLessThanNHoursAgo() {
        long dateDifference = (new Date()).getTime() - loadTime;
        // 86,400,000 ms is 24 hours. Example: an ad loaded 25 hours ago gives a larger difference
        // and counts as unavailable.
        long numMilliSecondsPerDay = 86400000;
        return (dateDifference < (numMilliSecondsPerDay));
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
    }

    public boolean isAllowShowAd() {
        return !isShowingAd && allowClass(currentActivity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Only MainActivity updates currentActivity; other activities leave the previous reference
        // in place.
        if (allowClass(activity)) {
            currentActivity = activity;
            showAdIfAvailable();
        }
    }

    // Only the main screen may show the app open ad
    private boolean allowClass(Activity activity) {
        if (activity == null) return false;
        String className = activity.getClass().getSimpleName();
        return className.equals("MainActivity");
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // currentActivity still refers to this destroyed instance while fetchAd runs, so the
        // orientation check reads that instance's configuration.
        if (allowClass(activity)) {
            this.fetchAd();
        }
    }
}
