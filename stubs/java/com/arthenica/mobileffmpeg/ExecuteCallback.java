// Stand-in for the mobile-ffmpeg library: the end-of-run callback of FFmpeg.executeAsync.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
