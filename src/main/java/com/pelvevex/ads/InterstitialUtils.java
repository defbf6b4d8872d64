/*
 * Keeps one static interstitial ad with a three-state flag: NOT_LOAD, LOADING and LOADED.
 * LoadInterstitial starts a load only from NOT_LOAD, so calls made while a load is running are
 * ignored. ShowInterstitial shows the ad at most once per 45 seconds. It then sets the state back
 * to NOT_LOAD whether or not the ad was shown. Dismissing a shown ad starts the next load.
 */
package com.pelvevex.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialUtils {
    private static InterstitialAd mAdmob;
    public static long mCurrentTime = 0;
    private static final long SHOW_TIME = 45000;
    public static int adFullState = 0;
    private final static int NOT_LOAD = 0;
    private final static int LOADING = 1;
    private final static int LOADED = 2;

    public static void LoadInterstitial(Context context){
        if (adFullState == NOT_LOAD) {
            adFullState = LOADING;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            adFullState = LOADED;
                            mAdmob = interstitialAd;
                            mAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // This is the only automatic reload. When ShowInterstitial
                                    // resets the state without showing, the next load waits for an
                                    // explicit LoadInterstitial call.
                                    LoadInterstitial(context);
                                }
                            });
                            super.onAdLoaded(interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                            adFullState = NOT_LOAD;
                            // Zeroing mCurrentTime lets the next loaded ad show without waiting
                            // out the 45-second gap.
                            mCurrentTime = 0;
                            super.onAdFailedToLoad(loadAdError);
                        }
                    });
        }
    }

    public static void ShowInterstitial(Activity activity) {
        if (adFullState == LOADED) {
            // Example: if the last show was at t=10000 ms, a call at t=50000 gives a gap of 40000,
            // which is not above 45000. Nothing shows, yet the state still drops to NOT_LOAD.
            if (mAdmob != null && (System.currentTimeMillis() - mCurrentTime > SHOW_TIME)) {
                mCurrentTime = System.currentTimeMillis();
                mAdmob.show(activity);
            }
            adFullState = NOT_LOAD;
        }
    }
}
