/*
 * Keeps the app's local SQLite catalogue of media files, playlists and recently played entries,
 * and turns query rows into SongModel objects through ProcessData. openOrCreateLocalDatabase must
 * run first and createTable once, since every other method works on mLocalDatabase. TABLE_FILE is
 * keyed by file path and filled from MediaStore scans through insertSong. Playlists and Recents
 * refer to it by PATH and are joined back to it when listed. The listing methods also prune rows
 * whose files are gone from disk, so reading can shrink the tables. String arguments are spliced
 * into SQL with single quotes doubled.
 */
package com.pelvevex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.util.KeyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Database {
    /**
     * Null until openOrCreateLocalDatabase succeeds. Methods with a try block print or ignore the
     * resulting NullPointerException, but insertPlaylist, deletePlaylist, deleteRecent,
     * renameSong, deleteSong and renamePlaylist let it propagate.
     */
    public SQLiteDatabase mLocalDatabase = null;
    /**
     * Package-visible so ProcessData.insertSongs can read preferences and the content resolver
     * through it.
     */
    Context mContext;

    public Database(Context context) {
        mContext = context;
    }

    public SQLiteDatabase getLocalDataBase() {
        return mLocalDatabase;
    }

    public void openOrCreateLocalDatabase() {
        try {
            // On failure the field keeps its previous value and the user only sees a toast.
            mLocalDatabase = mContext.openOrCreateDatabase("Voice5.db", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            Toast.makeText(mContext, "cannot get song list", Toast.LENGTH_LONG).show();
        }
    }

    public void createTable() {
        // No CREATE statement uses IF NOT EXISTS, so once TABLE_FILE exists the first execSQL
        // throws and the two later tables are not attempted; the exception is only printed.
        try {
            // Column order PATH, NAME, TYPE, COLOR, TIME matters, because
            // ProcessData.getItemsFromCursor reads PATH, NAME, TYPE and COLOR by index 0 to 3.
            String query = "CREATE TABLE TABLE_FILE (" + "PATH TEXT NOT NULL PRIMARY KEY," + "NAME TEXT , ";

            query += "TYPE TEXT , ";

            query += "COLOR VARCHAR DEFAULT '#F44336', ";

            query += "TIME INTEGER)";

            mLocalDatabase.execSQL(query);

            // create playlist table
            String playlistTable = "CREATE TABLE Playlists (" + "NAME TEXT NOT NULL," + "PATH TEXT)";
            // Playlists has no key: it holds one row per (playlist name, file path) pair, and
            // insertPlaylist guards against duplicates itself.
            mLocalDatabase.execSQL(playlistTable);

            // create last play table
            String table_last_play = "CREATE TABLE Recents (" + "PATH TEXT NOT NULL PRIMARY KEY,"
                    + "DURATION LONG)";
            // One row per path; DURATION holds the value passed to insertRecent and sets the order
            // in getRecents.
            mLocalDatabase.execSQL(table_last_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether TABLE_FILE can be queried, not whether it has rows. An empty table still
     * gives true, and false comes only when the SELECT throws, as before createTable has run.
     */
    public boolean isDataExist() {
        try {
            String countQuery = "SELECT * FROM TABLE_FILE";
            Cursor cursor = mLocalDatabase.rawQuery(countQuery, null);
            cursor.moveToFirst();
            cursor.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expects a record from ProcessData.getMediaPath with fields split on "!@@!": path, name,
     * image path, type and last-modified time. The image path at index 2 is not stored. A path
     * already in TABLE_FILE is left untouched, so rescans only add new files. A record with fewer
     * than five fields throws on indexing and is dropped silently.
     */
    void insertSong(String info) {
        try {
            String[] parts = info.split("!@@!");
            Random r = new Random();
            String color;
            // The random color is drawn before the existence check but is used only for new rows
            // outside RECORD_FILE_PATH; those inside it get a fixed color.
            color = KeyUtils.Color_Bar[r.nextInt(KeyUtils.Color_Bar.length)];
            if (!isIdExist("TABLE_FILE", parts[0])) {
                ContentValues values = new ContentValues();
                values.put("PATH", parts[0]);
                values.put("NAME", parts[1]);
                values.put("COLOR", parts[0].startsWith(KeyUtils.RECORD_FILE_PATH) ? "#610782" : color);
                values.put("TYPE", parts[3]);
                values.put("TIME", parts[4]);
                mLocalDatabase.insert("TABLE_FILE", null, values);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists Music (isAudio true) or Videos whose NAME contains wh. Music is sorted by name, and
     * videos by TIME descending, which is the stored last-modified value, so newest come first.
     */
    public ArrayList<SongModel> getSongs(String wh, boolean isAudio) {
        // Doubling single quotes keeps the search text inside the SQL literal; % and _ in wh still
        // act as LIKE wildcards.
        wh = wh.replace("'", "''");
        ArrayList<SongModel> list = new ArrayList<>();
        // A type whose preference is off has its rows deleted rather than hidden, so switching it
        // back on needs another ProcessData.insertSongs pass to restore them.
        boolean video = Utils.getBooleanPreferences(mContext, "PLAY_VIDEO");
        boolean audio = Utils.getBooleanPreferences(mContext, "PLAY_AUDIO");
        try {
            String sort = "NAME";
            String type = "Music";
            if (!isAudio) {
                sort = "TIME desc";
                type = "Videos";
            }
            String query = "SELECT * FROM TABLE_FILE where NAME like '%" + wh + "%' and TYPE='" + type
                    + "' order by " + sort;
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 is PATH, following the TABLE_FILE column order.
                String path = cursor.getString(0);
                if (path != null) {
                    // Rows for files that no longer exist are pruned, so each call also tidies the
                    // table.
                    if (new File(path).exists()) {
                        SongModel songModel = ProcessData.getItemsFromCursor(cursor);
                        if (!video && songModel.mType.equals("Videos")) {
                            deleteTable("TABLE_FILE", path);
                        } else if (!audio && songModel.mType.equals("Music")) {
                            deleteTable("TABLE_FILE", path);
                        } else
                            // skip files in the save folder and files marked as deleted
                            if (!songModel.mDir.startsWith(KeyUtils.SAVE_FILE_PATH) && !songModel.mType.equals("Delete")) {
                                list.add(songModel);
                            }
                    } else {
                        deleteTable("TABLE_FILE", path);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure partway through is printed, and the rows gathered so far are returned.
        return list;
    }

    /**
     * Reads the files in SAVE_FILE_PATH directly instead of the database. Files that
     * ProcessData.getItemFromFile rejects (unreadable, too long or too large) are skipped, and a
     * missing or empty folder gives an empty list.
     */
    public ArrayList<SongModel> getRecordSongs() {

        ArrayList<SongModel> list = new ArrayList<>();

        File[] file = new File(KeyUtils.SAVE_FILE_PATH).listFiles();
        if (file != null && file.length > 0) {
            FileProcessingUtils.sortList(file);
            for (File value : file) {
                SongModel item = ProcessData.getItemFromFile(value);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Removes rows, not the table: every row of table whose PATH equals filePath. On Playlists
     * this takes the file out of every playlist at once.
     */
    public void deleteTable(String table, String filePath) {
        try {
            filePath = filePath.replace("'", "''");
            String whereClause = "PATH = '" + filePath + "'";
            mLocalDatabase.delete(table, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only with the fixed names TABLE_FILE and Recents, since table is spliced in unquoted.
     * A query error is printed and reported as not existing.
     */
    private boolean isIdExist(String table, String pathToCheck) {
        try {
            pathToCheck = pathToCheck.replace("'", "''");
            String query = "SELECT * FROM " + table + " where PATH = '" + pathToCheck + "'";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the catalogue row if there is one. If no row matches or the query fails, it falls back
     * to the file's own metadata, which gives null for a missing or rejected file.
     */
    public SongModel getSong(String path) {
        try {
            String query = "SELECT * FROM TABLE_FILE where PATH = '" + path.replace("'", "''") + "'";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                SongModel song = ProcessData.getItemsFromCursor(cursor);
                cursor.close();
                return song;
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return ProcessData.getItemFromFile(new File(path));
    }

    /**
     * Playlists has no unique key, so this check is the only thing that stops a file from
     * appearing twice in one playlist.
     */
    public void insertPlaylist(String playlistName, String path) {
        if (!isPlayListExist(playlistName, path)) {
            ContentValues values = new ContentValues();
            values.put("PATH", path);
            values.put("NAME", playlistName);
            mLocalDatabase.insert("Playlists", null, values);
        }
    }

    /**
     * A query error counts as not existing, so insertPlaylist goes ahead with the insert.
     */
    public boolean isPlayListExist(String playlistName, String path) {
        playlistName = playlistName.replace("'", "''");
        path = path.replace("'", "''");
        try {
            String query = "SELECT * FROM Playlists where NAME = '" + playlistName + "' and PATH = '" + path + "'";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Works as an upsert by path: a new path gets a row, and an existing one only has DURATION
     * replaced with time.
     */
    public void insertRecent(String path, long time) {
        try {
            ContentValues values = new ContentValues();
            values.put("DURATION", time);
            if (!isIdExist("Recents", path)) {
                values.put("PATH", path);
                mLocalDatabase.insert("Recents", null, values);
            } else {

                String whereClause = "PATH = '" + path.replace("'", "''") + "'";
                mLocalDatabase.update("Recents", values, whereClause, null);
            }
        } catch (Exception ignored) {
        }

    }

    public void deletePlaylist(String name, String path) {
        String where = "NAME = '" + name.replace("'", "''") + "' and PATH = '" + path.replace("'", "''") + "'";
        // Passing "ALL" as path deletes every row of the playlist, which also removes its name
        // from getPlaylistName.
        if (path.equals("ALL")) {
            where = "NAME = '" + name.replace("'", "''") + "'";
        }
        mLocalDatabase.delete("Playlists", where, null);
    }

    public void deleteRecent(String path) {
        String where = "PATH = '" + path.replace("'", "''") + "'";
        // The literal "ALL" clears Recents, because SQLiteDatabase.delete treats an empty where
        // clause as no filter and removes every row.
        if (path.equals("ALL")) {
            where = "";
        }
        mLocalDatabase.delete("Recents", where, null);
    }

    /**
     * The join to TABLE_FILE means a recent path with no catalogue row is not listed, and the
     * highest DURATION comes first. Files gone from disk are dropped from both tables, while rows
     * marked Delete are hidden but kept.
     */
    public ArrayList<SongModel> getRecents(String wh) {
        wh = wh.replace("'", "''");

        ArrayList<SongModel> list = new ArrayList<>();
        try {
            String query = "select m.* from Recents r,TABLE_FILE m where r.PATH=m.PATH" + " and m.NAME like '%" + wh + "%' order by r.DURATION desc";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(0);
                if (path != null) {
                    if (new File(path).exists()) {
                        SongModel songModel = ProcessData.getItemsFromCursor(cursor);
                        if (!songModel.mType.equals("Delete")) {
                            list.add(songModel);
                        }
                    } else {
                        deleteTable("TABLE_FILE", path);
                        deleteTable("Recents", path);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * Builds folder entries with mType FOLDER and mSize as the item count: Edited files for
     * SAVE_FILE_PATH, one entry per playlist name, then Recents. For example, rows (A,p1), (A,p2),
     * (B,p3) give A with 2 and B with 1. Edited files and Recents appear only when their counts
     * are above zero.
     */
    public ArrayList<SongModel> getRecordedRecentPlaylists() {
        ArrayList<SongModel> items = new ArrayList<>();

        File[] file = new File(KeyUtils.SAVE_FILE_PATH).listFiles();
        if (file != null && file.length > 0) {
            SongModel item = new SongModel();
            item.mName = "Edited files";
            item.mType = "FOLDER";
            item.mSize = file.length;
            items.add(item);
        }
        try {
            // count(NAME) counts every playlist row, including paths no longer in TABLE_FILE, so
            // it can exceed what getPlaylist returns.
            String query = "select NAME, count(NAME)  from Playlists group by NAME order by NAME";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SongModel item = new SongModel();
                item.mName = cursor.getString(0);
                item.mType = "FOLDER";
                item.mSize = cursor.getInt(1);
                if (item.mSize > 0) {
                    items.add(item);
                }
                cursor.moveToNext();
            }
            cursor.close();
            query = "select  count(PATH)  from Recents";
            Cursor c = mLocalDatabase.rawQuery(query, null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                SongModel item = new SongModel();
                item.mName = "Recents";
                item.mType = "FOLDER";
                item.mSize = c.getInt(0);
                if (item.mSize > 0) {
                    items.add(item);
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Lists the files of one playlist whose catalogue NAME contains wh, sorted by name. mType is
     * overwritten with FILE_IN_PLAYLIST, replacing the stored type.
     */
    public ArrayList<SongModel> getPlaylist(String playlistName, String wh) {
        ArrayList<SongModel> list = new ArrayList<>();
        try {
            wh = wh.replace("'", "''");
            String query = "select m.* from Playlists r,TABLE_FILE m where r.PATH=m.PATH and r.NAME = '" + playlistName.replace("'", "''") + "' and m.NAME like '%" + wh + "%' order by m.NAME";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(0);
                if (path != null) {
                    if (new File(path).exists()) {
                        SongModel songModel = ProcessData.getItemsFromCursor(cursor);
                        songModel.mType = "FILE_IN_PLAYLIST";
                        list.add(songModel);
                    } else {
                        // A missing file is dropped from the catalogue and from every playlist
                        // that holds its path.
                        deleteTable("TABLE_FILE", path);
                        deleteTable("Playlists", path);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<String> getPlaylistName() {
        ArrayList<String> list = new ArrayList<>();
        try {
            // GROUP BY collapses the per-file rows into one entry per playlist name, in
            // alphabetical order.
            String query = "select NAME from Playlists group by NAME order by NAME";
            Cursor cursor = mLocalDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Changes only the catalogue name; the file on disk and the PATH key stay as they are.
     */
    public void renameSong(String path, String name) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        String where = "PATH = '" + path.replace("'", "''") + "'";
        mLocalDatabase.update("TABLE_FILE", values, where, null);
    }

    /**
     * Soft delete: the row stays but TYPE becomes Delete, which getSongs and getRecents filter
     * out. insertSong will not re-add the path, because the row still exists.
     */
    public void deleteSong(String path) {
        ContentValues values = new ContentValues();
        values.put("TYPE", "Delete");
        String where = "PATH = '" + path.replace("'", "''") + "'";
        mLocalDatabase.update("TABLE_FILE", values, where, null);
    }

    /**
     * Updates NAME on every row of the old playlist; if name already belongs to a playlist, both
     * sets of rows end up under it.
     */
    public void renamePlaylist(String oldName, String name) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        String where = "NAME = '" + oldName.replace("'", "''") + "'";
        mLocalDatabase.update("Playlists", values, where, null);
    }
}
