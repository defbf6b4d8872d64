// Stand-in for the mobile-ffmpeg library: runs the system's ffprobe binary (Debian package ffmpeg)
// and reads its JSON output.
package com.arthenica.mobileffmpeg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFprobe {

    /**
     * Probes the file on the calling thread. Returns null when ffprobe fails (missing or unreadable
     * file, unknown format) or its output can't be read.
     */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", path).start();
            StringBuilder json = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                return null;
            }
            return new MediaInformation(new JSONObject(json.toString()));
        } catch (IOException | InterruptedException | JSONException e) {
            return null;
        }
    }
}
