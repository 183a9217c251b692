/*
 * Renders plan times for multi-selection, one row per PlanTimeContainer. Each row shows the time's
 * formatted label and a check mark when that container is marked included. The formatting options
 * given to the constructor are passed unchanged to multiTimeDatStringWithDay for every row. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class MultiTimeSelectionListAdapter extends ArrayAdapter<PlanTimeContainer> {

    /**
     * Cached child views, stored as the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView timeNameView;
        ImageView selectedCheckBox;
    }

    private LayoutInflater inflater;
    /**
     * These four values are only forwarded to multiTimeDatStringWithDay; the adapter does not
     * interpret them.
     */
    private boolean is24HourTime;
    private int dateFormat;
    private String timeZoneName;
    private boolean isMultiDay;

    public MultiTimeSelectionListAdapter(final Context context, final int resource, final int textViewResourceId,
                                         final List<PlanTimeContainer> items, final boolean is24HourTime, final int dateFormat,
                                         final String timeZoneName, final boolean isMultiDay) {
        super(context, resource, textViewResourceId, items);
        this.is24HourTime = is24HourTime;
        this.dateFormat = dateFormat;
        this.timeZoneName = timeZoneName;
        this.isMultiDay = isMultiDay;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached; otherwise the holder in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.multi_time_selection_list_row, parent, false);
            holder = new ViewHolder();
            holder.timeNameView = (TextView) convertView.findViewById(R.id.time_name);
            holder.selectedCheckBox = (ImageView) convertView.findViewById(R.id.selected_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlanTimeContainer planTimeContainer = getItem(position);
        holder.timeNameView.setText(planTimeContainer.getPlanTime().multiTimeDatStringWithDay(is24HourTime, dateFormat, timeZoneName, isMultiDay));

        if (planTimeContainer.isIncluded()) {
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so labels stay aligned
            // whether or not a row is selected. Both branches set visibility because a recycled
            // row keeps its previous state.
            holder.selectedCheckBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
