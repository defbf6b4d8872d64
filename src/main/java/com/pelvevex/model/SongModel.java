/*
 * A plain data holder with public fields and no behaviour. The numeric fields start at 0, and
 * mArtist and mSizeText stay null until they are set.
 */
package com.pelvevex.model;

/**
 * One file, folder or marker of the song lists. mName and mDir start empty because folder items,
 * the Back item and the list marker never set them while listeners still call methods on them.
 * mType and mColor stay null until set.
 */
public class SongModel {
    public String mName = "";
    public String mDir = "";
    public String mType;
    public String mColor;
    public String mArtist;
    public String mSizeText;
    public int mTime;
    public int mSize;
}
