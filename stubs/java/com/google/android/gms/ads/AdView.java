// Stand-in for Google Mobile Ads (play-services-ads): a banner view. This stand-in serves no ads,
// so the view stays empty; the app registers no listener on it, so no one is told.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored, so loadAd never checks it, while the library requires unit and size first.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * No fill: nothing is shown.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Nothing was loaded, so nothing is released.
     */
    public void destroy() {
    }
}
