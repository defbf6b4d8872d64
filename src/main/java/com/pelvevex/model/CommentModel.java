/*
 * A plain mutable holder with public fields and no behaviour. Callers fill and read the fields
 * directly, and every field except mSpeed starts as null, 0 or false.
 */
package com.pelvevex.model;

import com.pelvevex.util.KeyUtils;

/**
 * One ffmpeg job: the input, the output and the probed stream details. mSpeed is 1 (unchanged)
 * unless set.
 */
public class CommentModel {
    public String mFromPath;
    public String mDesPath;
    public String mDesName;
    public String mTitle;
    public String mType;
    public String mCode;
    public String mAudioCode;
    public int mTime;
    public int audioBitrate;
    public int audioSampleRate;
    public float mSpeed = 1;
    public boolean isChangeCode;
    public KeyUtils.EXPORT_TYPE export_type;
}
