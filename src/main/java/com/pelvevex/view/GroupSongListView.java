/*
 * Holds one cell of a grid of songs, videos and folders: setItem picks a look from song.mType
 * among a back button, a "view as list" tile, a folder card and a file card. It then installs one
 * click listener shared by all of these. Clicks are routed to ReplaceTo.videoPage or turned into
 * InterfaceUtils events (PAUSE, VIEW_AS_LIST, PLAY_SONG), and long presses send
 * SHOW_OPTION_DIALOG. The holder's Glide RequestOptions are built once and reused for every bind.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.ffmpeg.ExportFfmpeg;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.FileProcessingUtils;
import com.pelvevex.util.KeyUtils;
import com.pelvevex.util.ReplaceTo;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;

public class GroupSongListView extends RecyclerView.ViewHolder {
    private final TextView tvName, tvFolderName, tvSize;
    private final CardView cvMain, rlFolder;
    private final FloatingActionButton btnBack;
    private final RequestOptions icOpttion;
    private final ImageView imgIcon, imgFolder;
    private final View mView, vBlack;
    private final Activity mActivity;

    public GroupSongListView(View itemView, Activity act) {
        super(itemView);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        tvName = itemView.findViewById(R.id.tvName);
        cvMain = itemView.findViewById(R.id.cvMain);
        rlFolder = itemView.findViewById(R.id.rlFolder);
        tvFolderName = itemView.findViewById(R.id.tvFolderName);
        btnBack = itemView.findViewById(R.id.btnBack);
        tvSize = itemView.findViewById(R.id.tvSize);
        vBlack = itemView.findViewById(R.id.vBlack);
        // Built once per holder and shared by the video and audio thumbnail loads: center-cropped,
        // with automatic disk caching and high priority.
        icOpttion = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
        imgFolder = itemView.findViewById(R.id.imgFolder);
        mView = itemView;
        mActivity = act;
    }

    /**
     * song.mType must be non-null, since switching on a null String throws NullPointerException.
     * Each branch sets the visibility of the file card, the folder card and the back button, and
     * sets or clears the row's long-click listener. This way a recycled holder carries none of
     * that state over from the item bound before.
     */
    public void setItem(final SongModel song, final boolean isMusic, final ArrayList<SongModel> list, boolean isCompact) {
        switch (song.mType) {
            case "BACK":
                cvMain.setVisibility(View.GONE);
                btnBack.show();
                rlFolder.setVisibility(View.GONE);
                mView.setOnLongClickListener(null);
                break;
            case "VIEW_AS_LIST":
                // The tile shows a down arrow, with its label and card color chosen by isMusic.
                tvFolderName.setText("\u2193");
                cvMain.setVisibility(View.GONE);
                rlFolder.setVisibility(View.VISIBLE);
                btnBack.hide();
                tvSize.setText(isMusic ? "More audio" : "More video");
                rlFolder.setCardBackgroundColor(Color.parseColor(isMusic ? "#0288d1" : "#dc0945"));
                imgFolder.setImageResource(R.drawable.icon_view_more);
                mView.setOnLongClickListener(null);
                break;

            case "FOLDER":
                tvFolderName.setText(song.mName.toUpperCase());
                cvMain.setVisibility(View.GONE);
                btnBack.hide();
                rlFolder.setVisibility(View.VISIBLE);
                // mSize is shown as a count, so 12 becomes "12 songs".
                tvSize.setText(song.mSize + " songs");
                // The "Edited files" folder gets no long-press options. Every other folder sends
                // its name in both the directory and the name fields.
                if (song.mName.equals("Edited files")) {
                    mView.setOnLongClickListener(null);
                } else {
                    mView.setOnLongClickListener(v -> {

                        InterfaceUtils.sendEvent(new String[]{"SHOW_OPTION_DIALOG", song.mName, song.mName,
                                song.mType, song.mName});
                        return true;
                    });
                }
                rlFolder.setCardBackgroundColor(Color.parseColor("#f9af68"));
                imgFolder.setImageResource(R.drawable.ic_folder);
                break;
            default:
                cvMain.setVisibility(View.VISIBLE);
                btnBack.hide();
                rlFolder.setVisibility(View.GONE);
                // mColor must be a string Color.parseColor accepts. When it is null, the card
                // keeps the background it already had.
                if (song.mColor != null) {
                    cvMain.setCardBackgroundColor(Color.parseColor(song.mColor));
                }
                tvName.setText(song.mName.toUpperCase());
                mView.setOnLongClickListener(v -> {
                    InterfaceUtils.sendEvent(new String[]{"SHOW_OPTION_DIALOG", song.mDir, song.mName,
                            song.mType, song.mName});
                    return true;
                });
                // Audio rows get album art through FileProcessingUtils, with up to 2 title lines
                // when compact or 4 otherwise, centered with vBlack shown. Video rows load a frame
                // from the file and put a single line at the bottom with vBlack hidden. Any other
                // type clears the image.
                if (song.mType.equals("Music") || song.mType.equals("FILE_IN_PLAYLIST")) {
                    FileProcessingUtils.getAudioAlbumImageContentUri(mActivity, imgIcon, song.mDir, icOpttion);
                    tvName.setMaxLines(isCompact ? 2 : 4);
                    tvName.setGravity(Gravity.CENTER);
                    vBlack.setVisibility(View.VISIBLE);
                } else {
                    if (song.mType.equals("Videos")) {
                        Glide.with(cvMain.getContext()).load(new File(song.mDir)).apply(icOpttion)
                                .into(imgIcon);
                        tvName.setMaxLines(1);
                        tvName.setGravity(Gravity.BOTTOM);
                        vBlack.setVisibility(View.GONE);
                    } else {
                        tvName.setMaxLines(4);
                        tvName.setGravity(Gravity.CENTER);
                        imgIcon.setImageDrawable(null);
                        vBlack.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        // The listener is set for every type, including BACK, so song.mDir must be non-null,
        // because the first check calls startsWith on it. Checks run in order: a file under
        // SAVE_FILE_PATH that is neither record path sends PAUSE and opens ReplaceTo.videoPage, a
        // VIEW_AS_LIST tile sends isMusic as a string, and anything else hides ads and sends
        // PLAY_SONG. Videos send PLAY_SONG only when ExportFfmpeg.isAllowPlayVideo returns true.
        mView.setOnClickListener(v -> {
            if (song.mDir.startsWith(KeyUtils.SAVE_FILE_PATH) && !song.mDir.equals(KeyUtils.RECORD_FILE_PATH)
                    && !song.mDir.equals(KeyUtils.RECORD_VIDEO_PATH)) {
                InterfaceUtils.sendEvent(new String[]{"PAUSE"});
                ReplaceTo.videoPage(mActivity, song, list);
            } else if (song.mType.equals("VIEW_AS_LIST")) {
                InterfaceUtils.sendEvent(new String[]{"VIEW_AS_LIST", String.valueOf(isMusic)});
            } else {
                ViewDialog.hide_ads();
                if (song.mType.equals("Videos")) {
                    if (ExportFfmpeg.isAllowPlayVideo(mActivity, song)) {
                        InterfaceUtils.sendEvent(new String[]{"PLAY_SONG", song.mDir, song.mType, song.mName});
                    }
                } else {
                    InterfaceUtils.sendEvent(new String[]{"PLAY_SONG", song.mDir, song.mType, song.mName});
                }
            }
        });
    }
}
