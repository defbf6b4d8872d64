/*
 * A plain data holder with public fields and no behaviour. The strings start null, mID starts at 0
 * and mIsRecord starts false.
 */
package com.pelvevex.model;

/**
 * One voice effect of the grid, or one file shown in the properties dialog (mTime and mSize are
 * display text there).
 */
public class ItemModel {
    public String mTitle;
    public String mPath;
    public String mType;
    public String mTime;
    public String mSize;
    public String mDetail;
    public int mID;
    public boolean mIsRecord;
}
