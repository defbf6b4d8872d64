// Stand-in for the mobile-ffmpeg library: runs the system's ffmpeg binary (Debian package ffmpeg)
// with the given arguments through ProcessBuilder instead of the bundled native library.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final String TAG = "mobile-ffmpeg";
    private static final AtomicLong mNextId = new AtomicLong();
    private static final Map<Long, Process> mRunning = new ConcurrentHashMap<>();
    private static final Set<Long> mCancelled = ConcurrentHashMap.newKeySet();

    /**
     * Starts ffmpeg with the arguments (without the program name) and returns at once. ffmpeg
     * writes its progress to stdout, which a background thread reads for the statistics callback;
     * the other lines (ffmpeg's log) go to Log. The callback runs on the main thread with ffmpeg's
     * exit code, or RETURN_CODE_CANCEL when cancel ended the run.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = mNextId.incrementAndGet();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // This stub adds -nostdin, -nostats and -progress pipe:1 so that progress arrives on
        // stdout; the library runs its bundled ffmpeg in-process with only the given arguments and
        // gathers statistics inside that process.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "cannot start ffmpeg", e);
            mainHandler.post(() -> callback.apply(executionId, 1));
            return executionId;
        }
        mRunning.put(executionId, process);
        new Thread(() -> {
            int returnCode = readUntilEnd(process);
            mRunning.remove(executionId);
            if (mCancelled.remove(executionId)) returnCode = Config.RETURN_CODE_CANCEL;
            int result = returnCode;
            mainHandler.post(() -> callback.apply(executionId, result));
        }, TAG + "-" + executionId).start();
        return executionId;
    }

    /**
     * Stops the run with this id, if it is still going; its callback then gets RETURN_CODE_CANCEL.
     */
    public static void cancel(long executionId) {
        Process process = mRunning.get(executionId);
        if (process != null) {
            mCancelled.add(executionId);
            process.destroy();
        }
    }

    private static int readUntilEnd(Process process) {
        long time = 0;
        double speed = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A progress block is key=value lines ending with "progress=continue" or
                // "progress=end"; out_time_us is in microseconds, speed looks like " 1.5x" or N/A.
                if (line.startsWith("out_time_us=")) {
                    time = (long) (parse(line, time * 1000d) / 1000);
                } else if (line.startsWith("speed=")) {
                    speed = parse(line.replace("x", ""), 0);
                } else if (line.startsWith("progress=")) {
                    StatisticsCallback statisticsCallback = Config.mStatisticsCallback;
                    if (statisticsCallback != null) {
                        statisticsCallback.apply(new Statistics(time, speed));
                    }
                } else if (!line.matches("\\w+=.*")) {
                    Log.d(TAG, line);
                }
            }
        } catch (IOException e) {
            // cancel's destroy() closes the stream while it is being read.
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            return 1;
        }
    }

    private static double parse(String line, double fallback) {
        try {
            return Double.parseDouble(line.substring(line.indexOf('=') + 1).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
