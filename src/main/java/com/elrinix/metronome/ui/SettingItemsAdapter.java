/*
 * Shows a list of strings as checkable rows and marks the row equal to selectedItem. That row's
 * check box is checked and its indicator shown, while every other row is unchecked with its
 * indicator hidden. setSelectedItem moves the mark and redraws. Recycled rows keep their child
 * views in a holder stored as the view's tag.
 */
package com.elrinix.metronome.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.elrinix.metronome.R;

import java.util.List;

public class SettingItemsAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    private int layoutResourceId;

    private List<String> items;

    private String selectedItem;

    public SettingItemsAdapter(Context context, int layoutResourceId, List<String> items, String selectedItem) {
        super(context, layoutResourceId, items);
        // Requires an Activity context. Any other Context throws ClassCastException here.
        this.inflater = ((Activity)context).getLayoutInflater();
        this.layoutResourceId = layoutResourceId;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    /**
     * The list redraws so the old row loses its mark and the new one gains it.
     */
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeterHolder holder;

        // Inflation and child lookup happen only for a new row. A recycled row brings its holder
        // in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new MeterHolder();
            holder.checkBox = (Checkable)convertView.findViewById(R.id.setting_item_check);
            holder.titleView = (TextView)convertView.findViewById(R.id.setting_item_title);
            holder.selectedIndicator = convertView.findViewById(R.id.setting_item_selected_indicator);

            convertView.setTag(holder);
        } else {
            holder = (MeterHolder)convertView.getTag();
        }

        String item = items.get(position);

        holder.titleView.setText(item);
        // Both branches set the check and indicator because a recycled row may still show the
        // previous item's state. A null item never matches, even when selectedItem is null.
        if (item != null && item.equals(selectedItem)) {
            holder.checkBox.setChecked(true);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Holds a row's child views, found once when the row is inflated.
     */
    static class MeterHolder {
        Checkable checkBox;
        TextView titleView;
        View selectedIndicator;
    }
}
