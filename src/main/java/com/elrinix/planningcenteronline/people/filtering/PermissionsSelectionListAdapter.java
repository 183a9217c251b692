/*
 * Builds rows for a list of permission names, reusing recycled rows through a holder kept in the
 * row's tag. Each row's container gets the shared click listener and is tagged with its current
 * position, so the listener can look up the chosen item with getItem.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class PermissionsSelectionListAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;

    /**
     * This layout is inflated for each new row. It must contain views with the ids container and
     * permission_name.
     */
    private final int layoutResId;

    private final View.OnClickListener itemClickListener;

    /**
     * Holds the two views of a row so recycled rows skip findViewById.
     */
    static class MeterViewHolder {
        View container;
        TextView permissionName;
    }


    public PermissionsSelectionListAdapter(Context context, int resource, int textViewResourceId, List<String> items, View.OnClickListener itemClickListener) {
        super(context, resource, textViewResourceId, items);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = resource;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is reported as enabled.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionsSelectionListAdapter.MeterViewHolder meterViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            meterViewHolder = new PermissionsSelectionListAdapter.MeterViewHolder();
            meterViewHolder.container = convertView.findViewById(R.id.container);
            // The listener is attached once, when the row is created. Only the position tag
            // changes on later binds.
            meterViewHolder.container.setOnClickListener(itemClickListener);
            meterViewHolder.permissionName = (TextView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.permission_name);
            convertView.setTag(meterViewHolder);
        } else {
            // A recycled row already has its holder and listener; only its text and position tag
            // need refreshing.
            meterViewHolder = (PermissionsSelectionListAdapter.MeterViewHolder) convertView.getTag();
        }
        // The position lets the click listener look up the selected item
        meterViewHolder.container.setTag(position);
        // The row shows the permission name at this position.
        meterViewHolder.permissionName.setText(getItem(position));
        return convertView;

    }
}
