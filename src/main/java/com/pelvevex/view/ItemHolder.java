/*
 * Holds one voice-effect button in a RecyclerView: setItem sets the icon and title, colors both
 * from the effect's group or from the selection state, and wires a click that sends
 * CLICK_CHANGE_VOICE. Resources come from two R classes. The library's R supplies the title view
 * and some colors, and the app's R supplies the icon view and the rest.
 */
package com.pelvevex.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelvevex.libs.utils.InterfaceUtils;
import com.pelvevex.model.ItemModel;
import com.pelvevex.ninexgenlibs.R;

public class ItemHolder extends RecyclerView.ViewHolder {
    private TextView tvTitle;
    private FloatingActionButton imgIcon;

    public ItemHolder(View itemView) {
        super(itemView);

        tvTitle = itemView.findViewById(R.id.tvTitle);
        imgIcon = itemView.findViewById(com.pelvevex.voice.changer.R.id.imgThump);
    }

    /**
     * mLastCall must be non-null and is compared with model.mTitle. On a match the button takes
     * colorPrimary and stays enabled only for "Custom": mLastCall "Robot" with model "Robot"
     * disables it, while "Custom" with "Custom" keeps it tappable. Titles that do not match are
     * always enabled and colored by group.
     */
    public void setItem(ItemModel model, final String mLastCall) {
        int color;
        // Record items keep the icon they already have; every other item takes the drawable in
        // model.mID.
        if (!model.mIsRecord) {
            imgIcon.setImageResource(model.mID);
        }
        if (mLastCall.equals(model.mTitle)) {
            imgIcon.setEnabled(model.mTitle.equals("Custom"));
            color = Color.parseColor(imgIcon.getContext().getString(com.pelvevex.voice.changer.R.color.colorPrimary));

        } else {
            imgIcon.setEnabled(true);
            // Titles not listed fall through to colorAccentPress. For example, "Jazz" gets the
            // blue resource and "Robot N1" the yellow one.
            switch (model.mTitle) {
                case "Robot":
                case "Robot 2":
                case "Big Robot":
                case "Fan":
                case "Slow fan":
                case "Fast fan":
                case "High ghost":
                case "Low ghost":
                case "Spiral":
                case "Low spiral":
                case "High spiral":
                case "Super Jet":
                case "Jet":
                case "Alien":
                case "Ghost":
                case "Mini Robot":
                case "Mini Robot 2":
                    color = Color.parseColor(imgIcon.getContext().getString(com.pelvevex.voice.changer.R.color.red_dark));
                    break;
                case "Bass Boost":
                case "Treble Boost":
                case "Rock":
                case "Pop":
                case "Jazz":
                case "Folk":
                case "Heavy":
                case "Classical":
                case "Mid Boost":
                case "Dance":
                case "Hip Hop":
                    color = Color.parseColor(imgIcon.getContext().getString(R.color.blue));
                    break;
                case "Robot N1":
                case "Robot N2":
                case "Robot N3":
                    color = Color.parseColor(imgIcon.getContext().getString(R.color.yellow));
                    break;
                case "Custom":
                    color = Color.parseColor(imgIcon.getContext().getString(R.color.organge));
                    break;
                default:
                    color = Color.parseColor(imgIcon.getContext().getString(com.pelvevex.voice.changer.R.color.colorAccentPress));
                    break;
            }
        }
        imgIcon.setBackgroundTintList(ColorStateList.valueOf(color));
        tvTitle.setTextColor(color);
        tvTitle.setText(model.mTitle);
        // The layout position is read when the click happens, not at bind time, and is sent as a
        // string together with the title.
        imgIcon.setOnClickListener(v -> InterfaceUtils.sendEvent(new String[]{"CLICK_CHANGE_VOICE", getLayoutPosition() + "", model.mTitle}));
    }
}
