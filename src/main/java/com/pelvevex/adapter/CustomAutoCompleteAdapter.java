/*
 * Supplies a list of strings to an auto-complete view and narrows it by a case-insensitive prefix.
 * The filter computes matches in performFiltering and swaps them into dataList in publishResults.
 * The first filtering run copies the current list into dataListAllItems, and every later query
 * matches against that copy. dataList holds only the matches now shown, and getCount, getItem and
 * getView read it.
 */
package com.pelvevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pelvevex.ninexgenlibs.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAutoCompleteAdapter extends ArrayAdapter {
    private int itemLayout;
    private ArrayList<String> dataList;
    private List<String> dataListAllItems;
    private ListFilter listFilter = new ListFilter();

    public CustomAutoCompleteAdapter(Context context, int layoutResource, ArrayList<String> data) {
        // The superclass list is left empty; counts and items come from the overrides below, which
        // read dataList instead.
        super(context, layoutResource);
        dataList = data;
        itemLayout = layoutResource;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String data = this.getItem(position);
        if (data != null) {
            // A new row is inflated on every call and convertView is not reused; the layout must
            // contain a TextView with id tvTitle.
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(data);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return listFilter;
    }

    public class ListFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied only once. Later filter runs replace dataList with a match
            // list, so this copy is the only complete list kept.
            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<>(dataList);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<String> matchValues = new ArrayList<>();

                for (String dataItem : dataListAllItems) {
                    // Example: the query "Ca" becomes "ca" and keeps "Cat" and "cable" but not
                    // "Scar".
                    if (dataItem.toLowerCase().startsWith(searchStrLowerCase)) {
                        matchValues.add(dataItem);
                    }
                }

                results.values = matchValues;
                results.count = matchValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // For an empty prefix the published list is the full-list copy itself, so dataList
                // and dataListAllItems then refer to the same list object.
                dataList = (ArrayList<String>) results.values;
            } else {
                dataList = new ArrayList<>();
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
