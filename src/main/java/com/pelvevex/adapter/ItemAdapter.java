/*
 * Shows ItemModel rows in a RecyclerView, binding each through ItemHolder together with the
 * currently selected preset name. changePreset moves the selection and refreshes only the
 * previously selected row and the newly selected row.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvevex.model.ItemModel;
import com.pelvevex.view.ItemHolder;
import com.pelvevex.voice.changer.R;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private final ArrayList<ItemModel> mData;
    private String mPresetName;

    /**
     * Finds the rows whose mTitle equals the old and the new preset name and refreshes both. A
     * name that matches no row leaves its index at 0, so row 0 is refreshed instead. Because of
     * the continue, choosing the already-selected preset leaves newPos at 0.
     */
    public void changePreset(String s) {
        int oldPos = 0;
        int newPos = 0;
        for (int i = 0; i < mData.size(); i++) {
            // mPresetName must be non-null here, since equals is called on it.
            if (this.mPresetName.equals(mData.get(i).mTitle)) {
                oldPos = i;
                continue;
            }
            if (s.equals(mData.get(i).mTitle)) {
                newPos = i;
            }
        }
        this.mPresetName = s;
        notifyItemChanged(oldPos);
        notifyItemChanged(newPos);
    }


    public ItemAdapter(Context context, ArrayList<ItemModel> data, String presetName) {
        mData = data;
        mPresetName = presetName;
        mInflater = LayoutInflater.from(context);

    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.group_main, parent, false);
        return new ItemHolder(view);
    }


    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).setItem(mData.get(position), mPresetName);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }



}
