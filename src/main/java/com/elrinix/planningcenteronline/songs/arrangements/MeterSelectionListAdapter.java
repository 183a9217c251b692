/*
 * Adapter for the meter popup list. Each row shows one meter string, and one click listener is
 * shared by every row's container. The listener learns which row was tapped from the position
 * stored in the container's tag. Rows are recycled through a view holder kept in the row view's
 * tag.
 */
package com.elrinix.planningcenteronline.songs.arrangements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class MeterSelectionListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    private int layoutId;

    private View.OnClickListener clickListener;

    /**
     * textViewId only reaches the superclass; getView finds the text by its own id.
     */
    public MeterSelectionListAdapter(Context context, int layoutId, int textViewId, List<String> items, View.OnClickListener clickListener) {
        super(context, layoutId, textViewId, items);
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.clickListener = clickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MeterViewHolder keyViewHolder;
        View view = convertView;

        // Only new rows get the listener and holder; recycled rows keep theirs.
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false);
            keyViewHolder = new MeterViewHolder();
            keyViewHolder.container = view.findViewById(R.id.container);
            keyViewHolder.container.setOnClickListener(clickListener);
            keyViewHolder.meterName = (TextView) view.findViewById(com.elrinix.PlanningCenter.R.id.meter_name);
            view.setTag(keyViewHolder);
        } else {
            keyViewHolder = (MeterViewHolder) view.getTag();
        }

        // Set on every bind because a recycled row may last have shown another position.
        keyViewHolder.container.setTag(position);
        String meter = getItem(position);
        keyViewHolder.meterName.setText(meter);
        return view;
    }

    static class MeterViewHolder {
        View container;
        TextView meterName;

    }
}
