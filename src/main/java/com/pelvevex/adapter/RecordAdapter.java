/*
 * Binds a list of SongModel records into a RecyclerView using group_detail_main rows held by
 * GroupRecordView. Each holder gets the Activity when it is created. At bind time it gets both its
 * own record and the full shared list mData.
 */
package com.pelvevex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.model.SongModel;
import com.pelvevex.view.GroupRecordView;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<SongModel> mData;
    private final Activity mActivity;

    public RecordAdapter(Activity activity, ArrayList<SongModel> data) {
        // The list is kept by reference, so changes made to it elsewhere appear only after a
        // notify call on this adapter.
        mData = data;
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_detail_main, parent, false);
        return new GroupRecordView(view, mActivity);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((GroupRecordView) holder).setItem(mData.get(position), mData);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }
}
