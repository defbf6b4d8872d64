/*
 * Drives the library side of MainActivity through its real views. It covers importing through the
 * system picker, folder browsing with Back, the first tile's grid dialog, pull to refresh, the
 * Play video switch and search history. It also covers the long-press option dialogs for files and
 * playlists, the Favourite heart and the Database queries behind those screens. MediaStoreDouble
 * is installed as a field, so each test's media store holds only the files that listed adds; start
 * then launches the app and waits until the scan shows exactly the expected audio tiles. Tiles are
 * found by label, scrolling the RecyclerView so each holder exists, and every tap runs the app
 * briefly so its result shows before the next assert.
 */
package com.pelvevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.activity.MainActivity;
import com.pelvevex.activity.VideoActivity;
import com.pelvevex.data.Database;
import com.pelvevex.data.ProcessData;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.Global;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.voice.changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8, 10, 11 and 12 (import, browse and search, file and playlist options, Favourite) and the Database rules under them. */
public class LibraryJobsTest extends AppTest {

    /**
     * Made for each test instance, so a test sees only its own files; the cursors it hands out are
     * kept for the closed-cursor check.
     */
    private final MediaStoreDouble store = MediaStoreDouble.install();

    private File listed(String relPath, String title) {
        // Each file is real, 1.5 s long, under external storage and stored with the given title,
        // which the audio tiles show in upper case.
        return store.add(makeMedia(new File(Environment.getExternalStorageDirectory(), relPath), 1.5), title);
    }
    private MainActivity main;

    /** Starts the app and waits for the media store scan to show these audio tiles. */
    private void start(String... audioTiles) {
        main = startApp();
        // The match is exact and ordered, so a missing or extra tile keeps the wait going until
        // the timeout.
        waitFor("the scan", 20000, () -> labels(audioList()).equals(List.of(audioTiles)));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private RecyclerView audioList() {
        return main.findViewById(R.id.rvSongList);
    }

    private RecyclerView videoList() {
        return main.findViewById(R.id.rvVideoList);
    }

    private static String label(View item) {
        // A position with no bound holder reads as ?, so a failed scroll shows up in the label
        // list instead of throwing.
        if (item == null) return "?";
        if (item.findViewById(R.id.cvMain).getVisibility() == View.VISIBLE) return ((TextView) item.findViewById(R.id.tvName)).getText().toString();
        if (item.findViewById(R.id.rlFolder).getVisibility() == View.VISIBLE) return ((TextView) item.findViewById(R.id.tvFolderName)).getText().toString();
        // A tile showing neither a song card nor a folder is the Back tile.
        return "BACK";
    }

    /** The tiles' labels, scrolling through the list as a user would. */
    private List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        // Reading every label scrolls the list through all positions and takes about 30 ms per
        // tile.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) labels.add(label(tile(list, i)));
        return labels;
    }

    private View tile(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling plus a short run lays out the holder for that position; one still not laid out
        // gives null.
        runFor(30);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private View tile(RecyclerView list, String label) {
        // Labels are matched exactly as shown, in upper case for songs and folders, and the first
        // match wins.
        int position = labels(list).indexOf(label);
        assertTrue(label + " in " + labels(list), position >= 0);
        return tile(list, position);
    }

    private void tap(View view) {
        view.performClick();
        // The 50 ms run lets the click's posted work and any dialog it opens settle before the
        // next step.
        runFor(50);
    }

    /** Long-presses a tile and taps one row of its option dialog. */
    private void option(RecyclerView list, String label, int row) {
        // performLongClick returns false when no long-click listener handles it, so a tile without
        // options fails here.
        assertTrue(tile(list, label).performLongClick());
        idle();
        // The option dialog must be the latest dialog shown; row is a view id inside it.
        tap(ShadowDialog.getLatestDialog().findViewById(row));
    }

    /** Types into the latest edit-text dialog and taps OK. */
    private void enter(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText(value);
        tap(dialog.findViewById(R.id.rlOK));
    }

    private Intent chosen() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Options that leave the app go through a chooser; the wrapped intent is the one a target
        // would receive.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void menu(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction returns false for an item nothing handles, which fails the
        // assert.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
        idle();
    }

    @Test
    public void importAudioAndVideoFromPickerPlaysThem() {
        File tone = listed("Download/tone.mp3", "Picked Tone"), clip = listed("Download/clip.mp4", "Picked Clip");
        // The first label is the more tile; EDITED FILES is the save folder's tile, and the picked
        // clip does not appear among the audio tiles.
        start("\u2193", "EDITED FILES", "PICKED TONE");
        menu(R.id.mnImportAudioFile);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1000 marks the audio import, and the picker's GET_CONTENT intent is wrapped
        // inside the started chooser.
        assertEquals(1000, request.requestCode);
        Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());

        // The documents URI must resolve through MediaStoreDouble to the tone's real path, which
        // the PATH preference then holds.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/audio%3A1")));
        SeekBar seek = main.findViewById(R.id.sbMain);
        // Progress above 0 shows that playback actually started, not only that the file was
        // accepted.
        waitFor("the picked file to play", 20000, () -> seek.getProgress() > 0);
        assertEquals(tone.getPath(), Utils.getStringPref(app, "PATH"));
        // The path line shows the title, a dash, then the full path.
        assertEquals("Picked Tone - " + tone.getPath(), text(R.id.tvpath));

        menu(R.id.mnImportVideoFile);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Progress is already 0 when the video picker opens, before any result comes back.
        assertEquals(0, seek.getProgress());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/video%3A1")));
        waitFor("the picked video to play", 30000, () -> seek.getProgress() > 0);
        assertEquals(clip.getPath(), Utils.getStringPref(app, "PATH"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void browseFoldersMoreRefreshSwitchesAndSearch() throws Exception {
        listed("Music/alpha.mp3", "Alpha Tone");
        listed("Music/beta.mp3", "Beta Tone");
        listed("Movies/gamma.mp4", "Gamma Clip");
        start("\u2193", "EDITED FILES", "ALPHA TONE", "BETA TONE");
        // Videos have their own list, which also starts with the more tile.
        assertEquals(List.of("\u2193", "GAMMA CLIP"), labels(videoList()));

        // A folder and Back.
        tap(tile(audioList(), "EDITED FILES"));
        assertTrue(text(R.id.tvCountSongs).endsWith(" - Edited files"));
        // Inside the folder the more tile stays first, then Back, then the sample that
        // MainActivity copied into the save folder.
        assertEquals(List.of("\u2193", "BACK", "RECORDED.WAV"), labels(audioList()));
        tap(tile(audioList(), "BACK"));
        assertEquals(List.of("\u2193", "EDITED FILES", "ALPHA TONE", "BETA TONE"), labels(audioList()));
        // The "more" tile has no options, even in a view that showed a song before.
        RecyclerView.Adapter<RecyclerView.ViewHolder> songs = (RecyclerView.Adapter<RecyclerView.ViewHolder>) audioList().getAdapter();
        RecyclerView.ViewHolder reused = songs.createViewHolder(audioList(), 0);
        // One holder bound to a song and then rebound to position 0 shows that binding the more
        // tile clears the long-click listener left by the song.
        songs.bindViewHolder(reused, labels(audioList()).indexOf("ALPHA TONE"));
        songs.bindViewHolder(reused, 0);
        assertNull(shadowOf(reused.itemView).getOnLongClickListener());
        // Back also rebuilt the video list: a video renamed there shows its new name.
        option(videoList(), "GAMMA CLIP", R.id.rlRename);
        enter("Gamma Two");
        // The renamed video shows under its new name, in upper case like the other tiles.
        assertEquals(List.of("\u2193", "GAMMA TWO"), labels(videoList()));
        // The media store's cursors were all closed, the album art lookups' too.
        for (android.database.Cursor cursor : store.cursors) assertTrue(cursor.isClosed());

        // The "more" tile's grid dialog lists the songs only.
        tap(tile(audioList(), "\u2193"));
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.rvMain);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Two items are Alpha Tone and Beta Tone; the folder and the more tile are left out.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Pull to refresh finds a file added since, whose row gives a file: link. Robolectric draws
        // no frames, so the spinner's animation end, which starts the refresh, is delivered as the
        // last frame would.
        store.add(new File("file:" + makeMedia(new File(Environment.getExternalStorageDirectory(), "Music/delta.mp3"), 1.5)), "Delta Tone");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 0 to 600 in 30 px steps, with event times matching the y values in
        // milliseconds, then a release, pulls far enough to start refreshing.
        for (int y = 0; y <= 600; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner is the swipe layout's ImageView child; reflection reaches View's non-public
        // onAnimationEnd on it.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof ImageView) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(swipe.getChildAt(i));
            }
        }
        // Refreshing is already false once the animation end is delivered, while the rescan itself
        // finishes later.
        assertFalse(swipe.isRefreshing());
        waitFor("the rescan", 20000, () -> labels(audioList()).contains("DELTA TONE"));

        // The drawer's Play video switch hides and drops the videos.
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The switch sits in the drawer's header view, not among its menu items.
        tap(nav.getHeaderView(0).findViewById(R.id.sPlayVideo));
        assertEquals(View.GONE, videoList().getVisibility());
        assertFalse(Utils.getBooleanPreferences(app, "PLAY_VIDEO"));
        // The list is hidden at once, but its items are dropped only after the app's background
        // work, hence the wait.
        waitFor("videos dropped", 20000, () -> videoList().getAdapter().getItemCount() == 0);

        // Search, then the log offered newest first.
        tap(main.findViewById(R.id.imgSearch));
        AutoCompleteTextView search = main.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Each query is submitted with Done, so both enter the search history; the last one, Alph,
        // filters the list.
        for (String query : new String[]{"Beta", "Alph"}) {
            search.setText(query);
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            runFor(50);
        }
        assertEquals(List.of("\u2193", "ALPHA TONE"), labels(audioList()));
        // A second tap on the search icon closes search and brings back the full list.
        tap(main.findViewById(R.id.imgSearch));
        assertEquals(List.of("\u2193", "EDITED FILES", "ALPHA TONE", "BETA TONE", "DELTA TONE"), labels(audioList()));
        search.clearFocus();
        // Losing and regaining focus opens the history popup, whose entries come newest first.
        search.requestFocus();
        idle();
        assertTrue(search.isPopupShowing());
        assertEquals("Alph", search.getAdapter().getItem(0));
        assertEquals("Beta", search.getAdapter().getItem(1));
    }

    @Test
    public void fileAndPlaylistOptions() {
        File alpha = listed("Music/alpha.mp3", "Alpha Tone");
        File beta = listed("Music/beta.mp3", "Beta Tone");
        start("\u2193", "EDITED FILES", "ALPHA TONE", "BETA TONE");

        option(audioList(), "ALPHA TONE", R.id.rlOpenWith);
        Intent open = chosen();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open with sends ACTION_VIEW with the file's MIME type, audio/mpeg for an .mp3.
        assertEquals("audio/mpeg", open.getType());

        option(audioList(), "ALPHA TONE", R.id.tvProperties);
        assertEquals(alpha.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPath)).getText().toString());

        option(audioList(), "ALPHA TONE", R.id.rlShare);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        option(audioList(), "ALPHA TONE", R.id.rlPlay);
        // Play starts VideoActivity through the application, so the intent is read from the
        // application's shadow, not the activity's.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), page.getComponent().getClassName());

        option(audioList(), "ALPHA TONE", R.id.rlRename);
        enter("First Song");
        assertTrue(labels(audioList()).contains("FIRST SONG"));
        // The rename reaches both the tile and the database row for that path.
        assertEquals("First Song", Global.mDB.getSong(alpha.getPath()).mName);

        // Favourite, then a new playlist, then an existing one picked from the list.
        option(audioList(), "FIRST SONG", R.id.rlAddToFavorite);
        // Adding to Favourite stores the file's path under the playlist name Favourite.
        assertTrue(Global.mDB.isPlayListExist("Favourite", alpha.getPath()));
        option(audioList(), "FIRST SONG", R.id.rlAddToPlaylist);
        // A new playlist goes through its own name dialog; entering Road creates it holding the
        // long-pressed song.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnAddANewPlaylist));
        enter("Road");
        option(audioList(), "BETA TONE", R.id.rlAddToPlaylist);
        GridView names = ShadowDialog.getLatestDialog().findViewById(R.id.lvMain);
        assertEquals("Road", names.getItemAtPosition(1));
        // Row 1 holds Road, and the item click adds Beta Tone to it.
        names.performItemClick(null, 1, 1);
        runFor(50);
        assertTrue(Global.mDB.isPlayListExist("Road", alpha.getPath()));
        assertTrue(Global.mDB.isPlayListExist("Road", beta.getPath()));
        assertTrue(labels(audioList()).contains("ROAD"));

        // The playlist's own options: rename, share its files, add them to Favourite, clean it.
        option(audioList(), "ROAD", R.id.rlRename);
        enter("Trip");
        assertTrue(labels(audioList()).contains("TRIP"));
        // The playlist rename changes the stored name of all its rows, leaving Favourite as it
        // was.
        assertEquals(List.of("Favourite", "Trip"), Global.mDB.getPlaylistName());
        option(audioList(), "TRIP", R.id.rlShare);
        Intent shareAll = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shareAll.getAction());
        // Sharing a playlist sends both of its files in one ACTION_SEND_MULTIPLE.
        assertEquals(2, shareAll.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        option(audioList(), "TRIP", R.id.rlAddToFavorite);
        assertTrue(Global.mDB.isPlayListExist("Favourite", beta.getPath()));
        option(audioList(), "TRIP", R.id.rlDelete);
        assertFalse(labels(audioList()).contains("TRIP"));
        // Deleting the playlist removes only its own rows; Favourite keeps the files added to it
        // from Trip.
        assertEquals(List.of("Favourite"), Global.mDB.getPlaylistName());

        // Deleting a file removes it from disk and from the list.
        option(audioList(), "BETA TONE", R.id.rlDelete);
        // This delete removes the file from disk, unlike the database-only delete in the last
        // test.
        assertFalse(beta.exists());
        assertEquals("deleted", ShadowToast.getTextOfLatestToast());
        // FAVOURITE now shows as a folder tile, Beta Tone is gone and First Song remains.
        assertEquals(List.of("\u2193", "EDITED FILES", "FAVOURITE", "FIRST SONG"), labels(audioList()));

        // A file of the save folder renamed from its tile: the tile then opens the renamed file.
        tap(tile(audioList(), "FIRST SONG"));
        tap(tile(audioList(), "EDITED FILES"));
        option(audioList(), "RECORDED.WAV", R.id.rlRename);
        enter("Take");
        // The rename keeps the .wav extension and the typed case: Take becomes Take.wav.
        File take = new File(KeyUtils.SAVE_FILE_PATH, "Take.wav");
        assertTrue(take.exists());
        ShadowDialog.getLatestDialog().dismiss();
        tap(tile(audioList(), "TAKE.WAV"));
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // The pos extra indexes Global.sList, and the entry there must carry the renamed path, not
        // the old one.
        assertEquals(take.getPath(), Global.sList.get(player.getIntExtra("pos", -1)).mDir);

        // The Recents folder keeps its name and its files.
        tap(tile(audioList(), "BACK"));
        option(audioList(), "RECENTS", R.id.rlRename);
        enter("Old");
        // Rename on Recents leaves the tile's name as it was, and tapping it still opens the
        // played files.
        assertTrue(labels(audioList()).contains("RECENTS"));
        tap(tile(audioList(), "RECENTS"));
        assertTrue(labels(audioList()).contains("FIRST SONG"));
    }

    @Test
    public void heartTogglesCurrentFileInFavourite() {
        start("\u2193", "EDITED FILES");
        String path = Utils.getStringPref(app, "PATH");
        ImageView heart = main.findViewById(R.id.imgFav);
        tap(heart);
        assertTrue(Global.mDB.isPlayListExist("Favourite", path));
        assertEquals(R.drawable.ic_love_press, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(labels(audioList()).contains("FAVOURITE"));
        tap(heart);
        assertFalse(Global.mDB.isPlayListExist("Favourite", path));
        assertEquals(R.drawable.ic_love, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertFalse(labels(audioList()).contains("FAVOURITE"));
    }

    private static List<String> folders(List<SongModel> items) {
        List<String> out = new ArrayList<>();
        // Each row becomes name:size; folder rows give their file count, and song rows give 0 in
        // these tests.
        for (SongModel item : items) out.add(item.mName + ":" + item.mSize);
        return out;
    }

    @Test
    public void folderListOrderCountsAndPlaylistRowsWithoutDuplicates() {
        File a = listed("Music/a.mp3", "A"), b = listed("Music/b.mp3", "B");
        start("\u2193", "EDITED FILES", "A", "B");
        Database db = Global.mDB;
        makeMedia(new File(KeyUtils.SAVE_FILE_PATH, "edit.mp3"), 1);
        db.insertPlaylist("Zed", a.getPath());
        // Inserting the same path into Zed twice still counts as one file, while Abc counts two
        // different files.
        db.insertPlaylist("Zed", a.getPath());
        db.insertPlaylist("Abc", b.getPath());
        db.insertPlaylist("Abc", a.getPath());
        // Edited files comes first, then the playlists by name; its count of 2 is the copied
        // sample plus edit.mp3.
        assertEquals(List.of("Edited files:2", "Abc:2", "Zed:1"), folders(db.getRecordedRecentPlaylists()));
        db.insertRecent(b.getPath(), 1);
        db.insertRecent(a.getPath(), 2);
        db.insertRecent(b.getPath(), 3);
        // Recents counts distinct paths, 2 from three inserts, and comes after the playlists;
        // getRecents puts B first, B having been inserted last, with 3.
        assertEquals(List.of("Edited files:2", "Abc:2", "Zed:1", "Recents:2"), folders(db.getRecordedRecentPlaylists()));
        assertEquals(List.of("B:0", "A:0"), folders(db.getRecents("")));
        db.deletePlaylist("Zed", "ALL");
        db.deleteRecent("ALL");
        // ALL clears every row of a playlist or of the recent list, and an empty one drops out of
        // the folder list.
        assertEquals(List.of("Edited files:2", "Abc:2"), folders(db.getRecordedRecentPlaylists()));
    }

    @Test
    public void softDeletedFileStaysOutAfterRescan() {
        File a = listed("Music/a.mp3", "A");
        listed("Music/b.mp3", "B");
        start("\u2193", "EDITED FILES", "A", "B");
        // A recent entry for a is made first so that the checks can show the delete removed it
        // too.
        Global.mDB.insertRecent(a.getPath(), 1);
        Global.mDB.deleteSong(a.getPath());
        // deleteSong keeps the file on disk, and a rescan of the same store must not bring its row
        // back.
        ProcessData.insertSongs(Global.mDB);
        assertTrue(a.exists());
        // The row stays with type Delete, which getSongs leaves out.
        assertEquals("Delete", Global.mDB.getSong(a.getPath()).mType);
        assertEquals(List.of("B:0"), folders(Global.mDB.getSongs("", true)));
        assertTrue(Global.mDB.getRecents("").isEmpty());
    }
}
