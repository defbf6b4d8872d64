/*
 * Plain holder for one list row's icon button and title text view.
 */
package com.pelvevex.holder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.widget.TextView;

public class ItemHolder {
    public FloatingActionButton imgIcon;
    public TextView tvTitle;
}
