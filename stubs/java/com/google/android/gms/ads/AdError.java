// Stand-in for Google Mobile Ads (play-services-ads): an ad error with its code and message.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        // Prints "code: message", while the library's AdError prints JSON.
        return mCode + ": " + mMessage;
    }
}
