// Stand-in for the mobile-ffmpeg library: one progress report of a running ffmpeg.
package com.arthenica.mobileffmpeg;

/**
 * Holds only time and speed, unlike the library's fuller report.
 */
public class Statistics {
    private final long mTime;
    private final double mSpeed;

    Statistics(long time, double speed) {
        mTime = time;
        mSpeed = speed;
    }

    /**
     * Milliseconds of output written so far.
     */
    public long getTime() {
        return mTime;
    }

    /**
     * Processing speed as a multiple of real time, 0 while ffmpeg has none to report.
     */
    public double getSpeed() {
        return mSpeed;
    }
}
