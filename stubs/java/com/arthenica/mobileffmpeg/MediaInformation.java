// Stand-in for the mobile-ffmpeg library: the result of FFprobe.getMediaInformation, read from
// ffprobe's JSON ("format" and "streams").
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {
    private final JSONObject mFormat;
    private final List<StreamInformation> mStreams = new ArrayList<>();

    MediaInformation(JSONObject json) {
        mFormat = json.optJSONObject("format");
        JSONArray streams = json.optJSONArray("streams");
        if (streams != null) {
            for (int i = 0; i < streams.length(); i++) {
                mStreams.add(new StreamInformation(streams.optJSONObject(i)));
            }
        }
    }

    /**
     * Duration in seconds as ffprobe prints it, e.g. "12.500000", or null when it has none.
     */
    public String getDuration() {
        return mFormat == null ? null : mFormat.optString("duration", null);
    }

    public List<StreamInformation> getStreams() {
        return mStreams;
    }
}
