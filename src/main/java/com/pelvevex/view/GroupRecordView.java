/*
 * Holds one row of a RecyclerView of recorded files: the constructor caches the row's views and
 * the host activity, and setItem binds a SongModel from the list being shown. Binding fills the
 * name, the formatted time and the size text, sets a thumbnail, and rewires the row's listeners.
 * Each bind therefore replaces the listeners of whatever item this holder showed before.
 */
package com.pelvevex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvevex.dialog.ViewDialog;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.libs.utils.TouchEffectUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.model.SongModel;
import com.pelvevex.util.ReplaceTo;
import com.pelvevex.voice.changer.R;

import java.io.File;
import java.util.ArrayList;

public class GroupRecordView extends RecyclerView.ViewHolder {
    private final TextView tvName, tvSize, tvDate;
    private final ImageView imgIcon, imgOption;
    private final Activity mActivity;
    private final View mView;

    public GroupRecordView(View itemView, Activity act) {
        super(itemView);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        imgOption = itemView.findViewById(R.id.imgOption);
        tvName = itemView.findViewById(R.id.tvName);
        tvDate = itemView.findViewById(R.id.tvDate);
        tvSize = itemView.findViewById(R.id.tvSize);
        mView = itemView;
        mActivity = act;
    }

    public void setItem(final SongModel song, final ArrayList<SongModel> list) {
        tvName.setText(song.mName);
        tvDate.setText(Utils.convertMilisecondToHours(song.mTime));
        tvSize.setText(song.mSizeText);

        TouchEffectUtils.attach(imgIcon);
        TouchEffectUtils.attach(tvName);
        TouchEffectUtils.attach(imgOption);
        // Only "Videos" items get a Glide thumbnail loaded from the file at mDir; any other type
        // shows the fixed music icon.
        if ("Videos".equals(song.mType)) {
            Glide.with(mActivity).load(new File(song.mDir)).apply(new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            ).into(imgIcon);
        } else {
            imgIcon.setImageResource(R.drawable.ic_music_black2);
        }
        // The option event always passes "Music" as its type, whatever song.mType is. The option
        // button, a long press on the icon and a long press on the name each call
        // ViewDialog.hide_ads before sending it.
        View.OnClickListener event = v -> InterfaceUtils.sendEvent(new String[]{"SHOW_OPTION_DIALOG", song.mDir,
                song.mName, "Music", song.mName});
        imgOption.setOnClickListener(v -> {
            ViewDialog.hide_ads();
            event.onClick(v);
        });
        imgIcon.setOnLongClickListener(v -> {
            ViewDialog.hide_ads();
            event.onClick(v);
            return true;
        });
        tvName.setOnLongClickListener(v -> {
            ViewDialog.hide_ads();
            event.onClick(v);
            return true;
        });
        // A tap on the name, the icon or the row itself opens ReplaceTo.videoPage with this song
        // and the full list.
        View.OnClickListener play = b -> ReplaceTo.videoPage(mActivity, song, list);
        tvName.setOnClickListener(play);
        imgIcon.setOnClickListener(play);
        mView.setOnClickListener(play);
    }
}
