/*
 * Feeds SongModel rows to a RecyclerView through GroupSongListView holders, passing each row the
 * audio and landscape flags and the full list. swap replaces the data and makes sure an entry of
 * type VIEW_AS_LIST sits at index 0, so after a swap the first row is that entry rather than a
 * song.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.model.SongModel;
import com.pelvevex.view.GroupSongListView;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SongModel> mData;
    private final LayoutInflater mInflater;
    private final Activity mActivity;
    private final boolean isAudio;
    private boolean isLand;

    public void swap(ArrayList<SongModel> data) {
        // The entry is inserted into the caller's own list, and only when the list is non-empty
        // and does not already start with one; an empty list stays empty. The entry at index 0
        // must have a non-null mType.
        if (data.size() > 0 && !data.get(0).mType.equals("VIEW_AS_LIST")) {
            SongModel songModel = new SongModel();
            songModel.mType = "VIEW_AS_LIST";
            data.add(0, songModel);
        }
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Unlike swap, the constructor stores the list as given and adds no VIEW_AS_LIST entry.
     */
    public SongListAdapter(Activity activity, ArrayList<SongModel> data, boolean isAudio, boolean isLand) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mData = data;
        this.isAudio = isAudio;
        this.isLand = isLand;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so the VIEW_AS_LIST entry and the song rows share
        // group_song_list holders.
        return 0;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_song_list, parent, false);
        return new GroupSongListView(view, mActivity);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupSongListView) holder).setItem(mData.get(position), isAudio, mData, isLand);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


}
