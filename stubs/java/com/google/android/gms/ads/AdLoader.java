// Stand-in for Google Mobile Ads (play-services-ads): loads native ads. This stand-in has no ads
// to serve: every load reports no fill to the AdListener, posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener mAdListener;

    private AdLoader(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mAdListener.onAdFailedToLoad(LoadAdError.noFill()));
        }
    }

    public static class Builder {
        private AdListener mAdListener;

        /**
         * Both arguments are ignored here, while the library's builder loads ads for this unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        /**
         * Never called back: no ad ever loads.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        /**
         * Options shape a served ad; there is none to shape.
         */
        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdListener);
        }
    }
}
