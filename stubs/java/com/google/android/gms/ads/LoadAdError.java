// Stand-in for Google Mobile Ads (play-services-ads): why a load failed. This stand-in serves no
// ads, so every load ends with noFill().
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * The error every load of this stand-in reports.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }
}
