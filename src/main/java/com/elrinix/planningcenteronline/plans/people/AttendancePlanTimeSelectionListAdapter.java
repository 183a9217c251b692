/*
 * Array adapter that shows plan times in a list. Each row is labelled by the time's name or, when
 * the name is empty, by a formatted date and time, and the preselected time is marked with a check
 * image. Rows whose id is -1 are shown without a check and cannot be selected.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.List;

public class AttendancePlanTimeSelectionListAdapter
        extends ArrayAdapter<PlanTime> {


    private final int layoutResourceId;
    private final boolean is24HourTime;
    private final int dateFormat;
    private final String timeZoneId;
    private final LayoutInflater inflater;
    /**
     * May be null, meaning no row is marked.
     */
    private final PlanTime selectedPlanTime;

    public AttendancePlanTimeSelectionListAdapter(Context context, int listRowResId, int textViewResId, List<PlanTime> objects,
                                                  boolean is24HourTime, int dateFormat, String timeZoneId, PlanTime spt) {
        super(context, listRowResId, textViewResId, objects);
        layoutResourceId = listRowResId;
        this.is24HourTime = is24HourTime;
        this.dateFormat = dateFormat;
        this.timeZoneId = timeZoneId;
        selectedPlanTime = spt;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // A row is inflated and its views stored in a ViewHolder tag only when no recycled view is
        // given, so later calls skip the findViewById lookups.
        if (v == null) {
            v = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.timeName = v.findViewById(R.id.time_name);
            holder.selectedCheckBox = v.findViewById(R.id.selected_check_box);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        PlanTime planTime = getItem(position);
        if (planTime != null) {
            // Example: a time named "Rehearsal" shows that name, while a time with an empty or
            // null name shows the text from generateSimpleDateTime, built from the organization
            // settings.
            holder.timeName.setText(!TextUtils.isEmpty(planTime.getName()) ?
                    planTime.getName() :
                    planTime.generateSimpleDateTime(is24HourTime, dateFormat, timeZoneId));
            if (planTime.getId() == -1) {
                holder.selectedCheckBox.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the check's space so that names line up; only
                // the time whose id equals selectedPlanTime's id shows the check.
                holder.selectedCheckBox.setVisibility((selectedPlanTime == null || planTime.getId() != selectedPlanTime.getId()) ? View.INVISIBLE : View.VISIBLE);
            }
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // The ListView sends no click for a disabled row, which is why the dialog's onItemClick
        // never sees an id of -1.
        return getItem(position) != null && getItem(position).getId() != -1;
    }

    static class ViewHolder {
        TextView timeName;
        ImageView selectedCheckBox;
    }
}
