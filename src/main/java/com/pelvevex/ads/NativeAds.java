/*
 * Shows one shared AdMob native ad in a host view that contains a NativeAdView with id mainAds;
 * ViewUtils.showNativeAdmob does the binding. getView shows the cached ad right away and starts a
 * new load at most once per 60 seconds, tracked by mMSecond. Clicks and failed loads zero
 * mMSecond, so the next getView reloads. releaseAd destroys and clears the ad, so showAd hides the
 * view until another load succeeds.
 */
package com.pelvevex.ads;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelvevex.util.ViewUtils;
import com.pelvevex.voice.changer.R;

public class NativeAds {
    private static NativeAd mAdmobNativeAd;
    private static long mMSecond = 0;

    public static void getView(View view) {
        if (view == null) return;
        showAd(view);
        if ((mMSecond + 60000L) < System.currentTimeMillis()) {
            loadAdmob(view);
            mMSecond = System.currentTimeMillis();
        }

    }


    private static void loadAdmob(View view) {
        AdLoader.Builder builder = new AdLoader.Builder(view.getContext(), "YOUR_NATIVE_AD_UNIT_ID");
        builder.forNativeAd(
                nativeAd -> {
                    // The previous ad is destroyed only once a replacement has arrived, so a
                    // failed load keeps the cached ad in use.
                    if (mAdmobNativeAd != null) {
                        mAdmobNativeAd.destroy();
                    }
                    mAdmobNativeAd = nativeAd;
                    // Shows the ad in the view captured by this load, which is not necessarily the
                    // view most recently passed to getView.
                    showAd(view);
                });
        AdListener adListener = new AdListener() {

            @Override
            public void onAdClicked() {
                mMSecond = 0;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mMSecond = 0;
                super.onAdFailedToLoad(loadAdError);
            }

        };
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        // Video ads start muted, and the AdChoices badge is placed top-left.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .build();

        builder.withAdListener(adListener).withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    private static void showAd(View view) {
        if (view == null) return;
        // The lookup result is used without a null check, so the host view must contain mainAds.
        NativeAdView ads = view.findViewById(R.id.mainAds);
        if (mAdmobNativeAd != null) {
            view.setVisibility(View.VISIBLE);
            ads.setVisibility(View.VISIBLE);
            ViewUtils.showNativeAdmob(mAdmobNativeAd, view);
        } else {
            view.setVisibility(View.GONE);
            ads.setVisibility(View.GONE);
        }
    }

    public static void releaseAd() {
        if (mAdmobNativeAd != null) {
            mAdmobNativeAd.destroy();
            mAdmobNativeAd = null;
            mMSecond = 0;
        }
    }
}
