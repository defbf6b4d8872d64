// Stand-in for Google Mobile Ads (play-services-ads): events of an AdLoader; the app overrides
// the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
