/*
 * Builds and shows the app's dialogs: a per-file option menu, a file properties sheet, a song
 * grid, a recording list, a progress dialog for ffmpeg exports and a rating prompt. Option and
 * progress dialogs report the user's choice through the inherited sendEvent as a string array
 * whose first element names the action, followed by the file path, item type and playlist name.
 * The list, progress and rating dialogs share the static mAdDialog slot and each calls hide_ads
 * before filling it, so at most one of them is showing at a time. updateProcessDialog writes into
 * whatever dialog that slot holds.
 */
package com.pelvevex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.adapter.RecordAdapter;
import com.pelvevex.adapter.SongListAdapter;
import com.pelvevex.ads.NativeBannerAds;
import com.pelvevex.ffmpeg.ExportFfmpeg;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;

public class ViewDialog extends InterfaceUtils {

    /**
     * Shared slot for the list, record list, progress and rating dialogs. Each new one replaces
     * the old reference after hide_ads, and hide_ads only dismisses it without clearing the field.
     * updateProcessDialog reads it from outside the show calls.
     */
    private static Dialog mAdDialog;

    /**
     * type selects the layout: "Music" and "FILE_IN_PLAYLIST" load album art, "Videos" loads a
     * thumbnail from the file itself, and any other value is treated as a playlist entry. type
     * must be non-null because equals is called on it. Rename goes through CustomDialog with the
     * key "RENAME_FILE_1". Every other row sends its event directly, and every row then dismisses
     * the dialog.
     */
    public static void showOptionDialog(final Activity activity, final String path, String title, String type, String mPlaylistName) {
        final Dialog dialog = new Dialog(activity, R.style.CustomThemeDialog);
        // FEATURE_NO_TITLE must be requested before setContentView, or the window rejects the
        // feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog.setContentView(R.layout.custom_option_dialog);
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            // lp only carries the width and height into setLayout. Copying the current attributes
            // keeps it consistent with the window, but only the two size fields are applied: full
            // width, height wrapped to content.
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(lp.width, lp.height);
            }
        }
        TextView tvTitle = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
        RelativeLayout rlOpenWith = dialog.findViewById(R.id.rlOpenWith);
        RelativeLayout rlDelete = dialog.findViewById(R.id.rlDelete);
        TextView tvDelete = dialog.findViewById(R.id.tvDelete);
        RelativeLayout rlRename = dialog.findViewById(R.id.rlRename);
        RelativeLayout rlShare = dialog.findViewById(R.id.rlShare);
        TextView tvProperties = dialog.findViewById(R.id.tvProperties);
        RelativeLayout rlAddToFavorite = dialog.findViewById(R.id.rlAddToFavorite);
        RelativeLayout rlAddToPlaylist = dialog.findViewById(R.id.rlAddToPlaylist);
        RelativeLayout rlPlay = dialog.findViewById(R.id.rlPlay);

        tvTitle.setText(title);
        // For media types every row stays visible and the preview is an image of the file. Other
        // types hide Play in the else branch.
        if (type.equals("Music") || type.equals("Videos")) {
            if (type.equals("Music")) {
                FileProcessingUtils.getAudioAlbumImageContentUri(activity, dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.imgDialog), path, new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.drawable.ic_music_black2));
            } else {
                // Glide loads a frame from the video file; if it cannot decode one, the music icon
                // is shown instead.
                Glide.with(activity.getApplicationContext()).load(new File(path))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .error(R.drawable.ic_music_black2)
                        )
                        .into((ImageView) dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.imgDialog));
            }
        } else {
            if (type.equals("FILE_IN_PLAYLIST")) {
                FileProcessingUtils.getAudioAlbumImageContentUri(activity, dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.imgDialog), path, new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .error(R.drawable.ic_music_black2));
                // Inside a playlist the Delete row is relabelled, but it still sends the same
                // "Delete" event. The receiver must tell the cases apart by the type element.
                tvDelete.setText("Remove this song from playlist");
            } else {
                // Playlist rows hide Properties and Open With, and show a folder icon instead of
                // loading artwork from path.
                tvProperties.setVisibility(View.GONE);
                rlOpenWith.setVisibility(View.GONE);
                ((ImageView) dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.imgDialog)).setImageResource(R.drawable.ic_folder);
                tvDelete.setText("Clean this playlist");
            }
            rlPlay.setVisibility(View.GONE);
        }

        rlOpenWith.setOnClickListener(view -> {
            // Event arrays are positional: action, path, type, playlist name. Receivers index into
            // them, so the order must stay the same.
            sendEvent(new String[]{"OPEN_WITH", path, type, mPlaylistName});
            dialog.dismiss();
        });

        rlDelete.setOnClickListener(view -> {
            sendEvent(new String[]{"Delete", path, type, mPlaylistName});
            dialog.dismiss();
        });
        rlRename.setOnClickListener(view -> {
            CustomDialog.showEditTextDialog(activity, "Rename", "New name", new String[]{"RENAME_FILE_1", path, type, mPlaylistName});
            dialog.dismiss();
        });

        tvProperties.setOnClickListener(view -> {
            sendEvent(new String[]{"Properties", path, type, mPlaylistName});
            dialog.dismiss();
        });

        rlShare.setOnClickListener(view -> {
            sendEvent(new String[]{"Share", path, type, mPlaylistName});
            dialog.dismiss();
        });

        rlAddToFavorite.setOnClickListener(view -> {
            // Favourite and Get Playlist add a fifth element, the playlist name "Favourite". Play
            // also carries it, even though it does not name a playlist action.
            sendEvent(new String[]{"ADD_TO_PLAYLIST", path, type, mPlaylistName, "Favourite"});
            dialog.dismiss();
        });
        rlAddToPlaylist.setOnClickListener(view -> {
            sendEvent(new String[]{"GET_PLAYLIST", path, type, mPlaylistName, "Favourite"});
            dialog.dismiss();
        });
        rlPlay.setOnClickListener(view -> {
            sendEvent(new String[]{"PLAY_VIDEO_SONG", path, type, mPlaylistName, "Favourite"});
            dialog.dismiss();
        });
        // Attaches a native banner to the cvMain container before showing. Every dialog in this
        // class except the progress dialog does this unconditionally; the progress dialog does it
        // only when isAd is true.
        NativeBannerAds.getView(dialog.findViewById(R.id.cvMain));

        dialog.show();
    }

    /**
     * Shows read-only facts about itemModel as a single "Music" type. Size and duration come from
     * the model as given. Dates come from the file system, and tag fields come from the media
     * file.
     */
    public static void showPropertiesDialog(final Activity activity, ItemModel itemModel) {
        final Dialog dialog = new Dialog(activity, R.style.CustomThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog.setContentView(R.layout.custom_properties_dialog);
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(lp.width, lp.height);
            }
        }
        TextView tvTitle = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
        TextView tvType = dialog.findViewById(R.id.tvType);
        TextView tvPath = dialog.findViewById(R.id.tvPath);
        TextView tvSize = dialog.findViewById(R.id.tvSize);
        TextView tvCreated = dialog.findViewById(R.id.tvCreated);
        TextView tvModified = dialog.findViewById(R.id.tvModified);
        TextView tvOK = dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvOK);
        TextView tvDetailTitle = dialog.findViewById(R.id.tvDetailTitle);
        TextView tvDetail = dialog.findViewById(R.id.tvDetail);
        FileProcessingUtils.getAudioAlbumImageContentUri(activity, dialog.findViewById(com.pelvevex.ninexgenlibs.R.id.imgDialog), itemModel.mPath, new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.ic_music_black2));
        tvTitle.setText(itemModel.mTitle);
        tvDetailTitle.setText("Details:");


        // detail starts with the duration and gains one line per tag that is present, in the order
        // Artist, Author, Album, Genre. For example, artist "A" with no album, genre or author
        // gives "Duration: " + mTime + "\nArtist: A".
        String detail = "Duration: " + itemModel.mTime;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
//use one of overloaded setDataSource() functions to set your data source
            retriever.setDataSource(itemModel.mPath);
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            String author = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
            if (artist != null) {
                detail = detail + "\nArtist: " + artist;
            }
            if (author != null) {
                detail = detail + "\nAuthor: " + author;
            }
            if (album != null) {
                detail = detail + "\nAlbum: " + album;
            }
            if (genre != null) {
                detail = detail + "\nGenre: " + genre;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever holds native resources, so it is released in finally whether or not
            // reading the tags failed.
            Utils.release(retriever);
        }
        tvDetail.setText(detail);
        tvDetail.setText(detail);
        tvType.setText("Music");
        tvPath.setText(itemModel.mPath);
        tvSize.setText(itemModel.mSize);
        // File.lastModified returns 0 for a missing file, so both fields then show whatever date
        // the converter makes of 0.
        tvCreated.setText(Utils.convertMilisecondToDate(new File(itemModel.mPath).lastModified()));
        tvModified.setText(Utils.convertMilisecondToDate(new File(itemModel.mPath).lastModified()));
        tvOK.setOnClickListener(view -> dialog.dismiss());
        NativeBannerAds.getView(dialog.findViewById(R.id.cvMain));
        dialog.show();
    }

    /**
     * Shows only the Music and Videos entries of list in a grid. The dialog is built before
     * filtering, so an empty result leaves an unshown dialog in mAdDialog and shows a long toast
     * instead. Any exception while building is printed and nothing is shown.
     */
    public static void showList(final Activity activity, ArrayList<SongModel> list) {

        try {
            hide_ads();
            mAdDialog = new Dialog(activity);
            mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
            mAdDialog.setContentView(R.layout.group_grid_list);
            mAdDialog.setCanceledOnTouchOutside(true);

            if (mAdDialog.getWindow() != null) {
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(mAdDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                if (mAdDialog.getWindow() != null) {
                    mAdDialog.getWindow().setLayout(lp.width, lp.height);
                }
            }

            final RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);


            ArrayList<SongModel> songModels = new ArrayList<>();

            for (SongModel songModel : list) {
                if (songModel.mType.equals("Videos") || songModel.mType.equals("Music")) {
                    songModels.add(songModel);
                }
            }

            if (songModels.size() == 0) {
                Toast.makeText(activity.getApplicationContext(), "Empty list", Toast.LENGTH_LONG).show();
            } else {
                NativeBannerAds.getView(mAdDialog.findViewById(R.id.cvMain));
                // The grid uses 5 columns in landscape and 4 otherwise. The same flag goes to the
                // adapter so item sizing can match.
                boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                GridLayoutManager layoutManager = new GridLayoutManager(activity, isLandscape ? 5 : 4);

                SongListAdapter songListAdapter = new SongListAdapter(activity, songModels,  true, isLandscape);
                rvMain.setLayoutManager(layoutManager);
                rvMain.setAdapter(songListAdapter);
                mAdDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the slot dialog only if it exists and is showing. Errors from dismissing, for
     * example after its activity is gone, are printed rather than thrown.
     */
    public static void hide_ads() {
        try {
            if (mAdDialog != null && mAdDialog.isShowing())
                mAdDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancellable progress dialog: an outside touch does nothing, and the key listener returns
     * true for the back key's release, which consumes it. Only the Cancel button or code can close
     * it. max 0 means indeterminate work, so the bar is hidden.
     */
    public static void showProgessDialog(final Activity activity, int max, String message, boolean isAd) {
        hide_ads();
        mAdDialog = new Dialog(activity);
        mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        mAdDialog.setContentView(R.layout.custom_process_dialog);
        mAdDialog.setCanceledOnTouchOutside(false);
        mAdDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);
        if (isAd) {
            NativeBannerAds.getView(mAdDialog.findViewById(R.id.cvMain));
        }
        Button btnCancel = mAdDialog.findViewById(R.id.btnCancel);
        ProgressBar pbMain = mAdDialog.findViewById(R.id.pbMain);
        TextView tvTitle = mAdDialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
        tvTitle.setText(message);
        btnCancel.setOnClickListener(view -> {
            // Cancel stops ffmpeg first and then sends a "FAILED" event, so a cancelled export is
            // reported the same way as a failed one.
            ExportFfmpeg.realseFfmpeg();
            sendEvent(new String[]{"FAILED"});
            mAdDialog.dismiss();
        });
        if (max == 0) {
            pbMain.setVisibility(View.GONE);
        } else {
            pbMain.setMax(max);
        }
        // show can throw BadTokenException when the activity's window is no longer valid. That
        // case is ignored, which leaves a never-shown dialog in the slot.
        try {
            mAdDialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * Updates only while the slot dialog is showing, and looks its views up by id on each call. If
     * the current dialog's layout lacks one of them, the resulting exception is swallowed.
     * progress is applied only when the bar has a non-zero max.
     */
    public static void updateProcessDialog(String title, String message, int progress) {
        try {
            if (mAdDialog != null && mAdDialog.isShowing()) {
                TextView tvContent = mAdDialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvContent);
                ProgressBar pbMain = mAdDialog.findViewById(R.id.pbMain);
                TextView tvTitle = mAdDialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
                if (pbMain.getMax() != 0) {
                    pbMain.setProgress(progress);
                }
                tvTitle.setText(title);
                tvContent.setText(message);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The empty check runs first, so an empty list never touches the slot and only shows a short
     * toast. The grid uses 2 columns in landscape and 1 in portrait.
     */
    public static void showRecordList(Activity activity, ArrayList<SongModel> songModels) {
        if (songModels.size() > 0) {
            try {
                hide_ads();
                mAdDialog = new Dialog(activity);
                mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
                mAdDialog.setContentView(R.layout.group_grid_list);
                mAdDialog.setCanceledOnTouchOutside(true);

                if (mAdDialog.getWindow() != null) {
                    final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(mAdDialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    if (mAdDialog.getWindow() != null) {
                        mAdDialog.getWindow().setLayout(lp.width, lp.height);
                    }
                }
                NativeBannerAds.getView(mAdDialog.findViewById(R.id.cvMain));
                final RecyclerView rvMain = mAdDialog.findViewById(R.id.rvMain);

                GridLayoutManager layoutManager = new GridLayoutManager(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
                RecordAdapter songListAdapter = new RecordAdapter(activity, songModels);
                rvMain.setLayoutManager(layoutManager);
                rvMain.setAdapter(songListAdapter);
                mAdDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, "Empty list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only until the user has submitted a non-zero rating. Each call raises the stored
     * counter by one. When it passes 7, the prompt shows and the counter is reset to 5. For
     * example, a stored 7 becomes 8 and shows the prompt, and saves 5. The next calls save 6 and
     * 7, and the third call shows it again.
     */
    public static void ratingDialog(Activity activity) {
        boolean isRating = Utils.getBooleanPreferences(activity.getApplicationContext(), "IsRating");
        if (!isRating) {
            int count = Utils.getIntPreferences(activity.getApplicationContext(), "CountRating") + 1;
            if (count > 7) {
                count = 5;

                try {
                    hide_ads();
                    mAdDialog = new Dialog(activity);
                    mAdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
                    mAdDialog.setContentView(R.layout.custom_rating_dialog);
                    mAdDialog.setCanceledOnTouchOutside(true);

                    if (mAdDialog.getWindow() != null) {
                        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(mAdDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        if (mAdDialog.getWindow() != null) {
                            mAdDialog.getWindow().setLayout(lp.width, lp.height);
                        }
                    }
                    Button btnOK = mAdDialog.findViewById(R.id.btnOK);
                    TextView tvTitle = mAdDialog.findViewById(com.pelvevex.ninexgenlibs.R.id.tvTitle);
                    RatingBar rtMain = mAdDialog.findViewById(R.id.rtMain);
                    // Titles and button text follow the star value. At 0 the button reads Cancel
                    // and turns grey. Values up to 3 are "sad", exactly 4 is "thanks", and any
                    // other value above 3 takes the last branch. These labels only change the
                    // display; the click handler decides on its own thresholds.
                    rtMain.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                        if (rating <= 0) {
                            tvTitle.setText("😚 " + activity.getString(R.string._rating_video_player) + " 😚");
                            btnOK.setText(activity.getString(R.string.cancel));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                        } else if (rating <= 3) {
                            tvTitle.setText("😭 " + activity.getString(R.string.so_sad) + " 😭");
                            btnOK.setText(activity.getString(R.string.feedback));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorPrimary)));
                        } else if (rating == 4) {
                            tvTitle.setText("😂 " + activity.getString(R.string.thanks) + " 😂");
                            btnOK.setText(activity.getString(R.string.feedback));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorPrimary)));
                        } else {
                            tvTitle.setText("😍 " + activity.getString(R.string.love_you) + " 😍");
                            btnOK.setText(activity.getString(R.string.rating_on_store));
                            btnOK.setBackgroundTintList(ColorStateList.valueOf(activity.getColor(R.color.colorPrimary)));
                        }
                    });
                    // A zero rating just closes the dialog and leaves IsRating false, so the
                    // prompt can return. Ratings up to 4 open an email with the star count in the
                    // body, and higher ratings open the store page. Either choice sets IsRating,
                    // which stops all future prompts.
                    btnOK.setOnClickListener(view -> {
                        if (rtMain.getRating() != 0) {
                            if (rtMain.getRating() <= 4) {
                                IntentUtils.sendMail(activity, "feedback@app.example", activity.getString(R.string.feedback), rtMain.getRating() + "*");
                            } else {
                                IntentUtils.openGooglePlay(activity, activity.getPackageName());
                            }
                            Utils.setBooleanPreferences(activity, "IsRating", true);
                        }
                        mAdDialog.dismiss();
                    });
                    mAdDialog.show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The counter is saved on every call that reaches here, including the call that showed
            // the prompt, which saves the reset value 5.
            Utils.setIntPreferences(activity.getApplicationContext(), "CountRating", count);
        }
    }
}
