// Stand-in for the mobile-ffmpeg library: return codes and the statistics callback used by FFmpeg.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile StatisticsCallback mStatisticsCallback;

    /**
     * Every later progress report of a running ffmpeg goes to this callback, on the thread that
     * reads ffmpeg's output.
     */
    public static void enableStatisticsCallback(StatisticsCallback statisticsCallback) {
        mStatisticsCallback = statisticsCallback;
    }
}
