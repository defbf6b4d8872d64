// Stand-in for the mobile-ffmpeg library: one entry of ffprobe's "streams"; each getter returns
// ffprobe's value as a string, or null when ffprobe gives none.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

public class StreamInformation {
    private final JSONObject mStream;

    StreamInformation(JSONObject stream) {
        mStream = stream;
    }

    /**
     * "audio", "video", "subtitle", "data"...
     */
    public String getType() {
        return mStream.optString("codec_type", null);
    }

    public String getCodec() {
        return mStream.optString("codec_name", null);
    }

    /**
     * Bits per second.
     */
    public String getBitrate() {
        return mStream.optString("bit_rate", null);
    }

    public String getSampleRate() {
        return mStream.optString("sample_rate", null);
    }
}
