// Stand-in for the mobile-ffmpeg library: receives ffmpeg's progress reports.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
