/*
 * Shows each regular service time's description next to a check image that is visible only when
 * the item is checked. Rows are reused through a ViewHolder kept in the view's tag. The checked
 * state lives on the items themselves, so callers flip it and then call notifyDataSetChanged to
 * redraw.
 */
package com.elrinix.planningcenteronline.plans.times;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.RegularServiceTime;

import java.util.List;

public class PlanTimeCategoryRegularServiceTimesSelectionListAdapter extends ArrayAdapter<RegularServiceTime> {

    private LayoutInflater inflater;

    static class ViewHolder {
        TextView description;
        ImageView selectedCheckBox;
    }

    public PlanTimeCategoryRegularServiceTimesSelectionListAdapter(Context context, int resource, int textViewResourceId,
                                                                   List<RegularServiceTime> objects) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.plan_time_regular_service_time_selection_list_row, parent, false);
            holder = new ViewHolder();
            holder.description = (TextView) view.findViewById(R.id.category_regular_service_time_description);
            holder.selectedCheckBox = (ImageView) view.findViewById(R.id.selected_check_box);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        RegularServiceTime regularServiceTime = getItem(position);
        holder.description.setText(regularServiceTime.getDescription());

        if (regularServiceTime.isChecked()) {
            holder.selectedCheckBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift
            // when a time is toggled.
            holder.selectedCheckBox.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
