/*
 * Renders service-time summaries with two row layouts: a summary with zero filled and zero needed
 * positions gets the empty layout, and any other summary gets the normal one. Each row shows the
 * plan time, formatted with the organization's settings, or "None". When enabled, a row also shows
 * a count label. A ViewHolder stored as the row's tag caches its two text views for reuse.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPeopleCategoryServiceTimeSummary;

import java.util.List;

public class PlanPeopleCategoryServiceTimesListAdapter extends ArrayAdapter<PlanPeopleCategoryServiceTimeSummary> {

    private LayoutInflater inflater;
    private boolean is24HourTime;
    private int dateFormat;
    private String timeZoneId;
    private boolean multiDay;
    private boolean showPositionCounts;

    public PlanPeopleCategoryServiceTimesListAdapter(Context context, int resource, int textViewResourceId,
                                                     List<PlanPeopleCategoryServiceTimeSummary> summaries, boolean is24HourTime, int dateFormat, String timeZoneId,
                                                     boolean multiDay, boolean showPositionCounts) {
        // The caller's list is passed straight to ArrayAdapter, so the caller can change it and
        // call notifyDataSetChanged to refresh the rows.
        super(context, resource, textViewResourceId, summaries);
        this.is24HourTime = is24HourTime;
        this.dateFormat = dateFormat;
        this.timeZoneId = timeZoneId;
        this.multiDay = multiDay;
        this.showPositionCounts = showPositionCounts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 0 filled and 2 needed gives type 0; 0 filled and 0 needed gives type 1.
        PlanPeopleCategoryServiceTimeSummary summary = getItem(position);
        // Rows without any filled or needed positions use the empty row layout
        if (summary.getFilledPositionCount() == 0 && summary.getNeededPositionCount() == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct values from getItemViewType, so that ListView
        // only recycles a row into a row of the same type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanPeopleCategoryServiceTimeSummary summary = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            int rowType = getItemViewType(position);
            switch (rowType) {
                case 0:
                    convertView = inflater.inflate(R.layout.plan_people_category_service_times_list_row, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.plan_people_category_service_times_empty_list_row, parent, false);
                    break;
            }
            holder = new ViewHolder();
            // Both row layouts must contain the name and counts ids, since the holder is filled
            // the same way for either type.
            holder.nameView = convertView.findViewById(R.id.name);
            holder.countsView = convertView.findViewById(R.id.counts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (summary.getPlanTime() != null) {
            holder.nameView.setText(summary.getPlanTime().multiTimeDatStringWithDay(is24HourTime, dateFormat, timeZoneId, multiDay));
        } else {
            holder.nameView.setText("None");
        }
        if (showPositionCounts) {
            int filledCount = summary.getFilledPositionCount();
            int neededCount = summary.getNeededPositionCount();
            String positionsLabel;
            // Example: 1 filled and 3 needed gives "1 person, 3 needed"; 0 filled and 0 needed
            // gives "0 people".
            if (filledCount != 1) {
                positionsLabel = Integer.toString(filledCount) + " people";
            } else {
                positionsLabel = Integer.toString(filledCount) + " person";
            }
            if (neededCount > 0) {
                positionsLabel += ", " + Integer.toString(neededCount) + " needed";
            }
            holder.countsView.setText(positionsLabel);
            holder.countsView.setVisibility(View.VISIBLE);
        } else {
            holder.countsView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView countsView;
    }
}
