// Stand-in for Google Mobile Ads (play-services-ads): how a native ad's video plays; with no ads
// served it has nothing to apply to.
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
