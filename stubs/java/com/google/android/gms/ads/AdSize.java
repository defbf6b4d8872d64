// Stand-in for Google Mobile Ads (play-services-ads): the size of a banner, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * A banner as wide as asked and as high as a standard banner (50 dp).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50, while the library derives it from the device.
        return new AdSize(width, 50);
    }
}
