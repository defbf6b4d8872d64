/*
 * Process-wide mutable static references to a song list, a bitmap and a database handle, shared
 * without synchronization.
 */
package com.pelvevex.util;

import android.graphics.Bitmap;

import com.pelvevex.data.Database;
import com.pelvevex.model.SongModel;

import java.util.ArrayList;

public class Global {
    public static ArrayList<SongModel> sList;
    public static Bitmap mMusicAva;
    public static Database mDB;
}
