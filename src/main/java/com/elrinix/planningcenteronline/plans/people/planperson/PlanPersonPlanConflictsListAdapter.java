/*
 * Renders a plan person's conflicting plan assignments, one disabled row per PlanPerson. Entries
 * with status "D" use a separate decline row layout. A header section inside each row is shown
 * only where a run of same-type rows begins, so consecutive entries of one kind appear grouped
 * under a single header.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.List;

public class PlanPersonPlanConflictsListAdapter extends ArrayAdapter<PlanPerson> {
    private LayoutInflater inflater;

    public PlanPersonPlanConflictsListAdapter(Context context, int resource, int textViewResourceId, List<PlanPerson> objects) {
        // The popup passes 0 for both resource ids; they go unused, since getView inflates its own
        // layouts.
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so rows do not react to taps or show selection.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int viewType = getItemViewType(position);
            // Declaring two view types lets the list hand back only a recycled row of the same
            // type, so a reused convertView already has the right layout.
            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.plan_person_plan_conflicts_detail_list_row, parent, false);
            } else if (viewType == 1) {
                convertView = inflater.inflate(R.layout.plan_person_plan_decline_conflicts_detail_list_row, parent, false);
            }
            holder = new ViewHolder();
            holder.headerSection = convertView.findViewById(R.id.header_section);
            holder.serviceTypeName = (TextView) convertView.findViewById(R.id.service_type_name);
            holder.dates = (TextView) convertView.findViewById(R.id.dates);
            holder.categoryPositionInfo = (TextView) convertView.findViewById(R.id.category_position_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlanPerson planPerson = getItem(position);

        // Header rule: statuses [X, D, D, X] show the header at rows 0, 1 and 3 and hide it at row
        // 2, where the type matches the row before.
        if (position == 0) {
            holder.headerSection.setVisibility(View.VISIBLE);
        } else {
            int previousViewType = getItemViewType(position - 1);
            int currentViewType = getItemViewType(position);
            if (currentViewType == previousViewType) {
                holder.headerSection.setVisibility(View.GONE);
            } else {
                holder.headerSection.setVisibility(View.VISIBLE);
            }
        }
        holder.serviceTypeName.setText(planPerson.getPlan().getServiceTypeName());
        holder.dates.setText(planPerson.getPlan().getDates());
        String categoryPositionText = planPerson.getCategoryName();
        // The text is the category name alone, or "name: position" when the position is not blank;
        // for example, category "Band" with position " Guitar " gives "Band: Guitar".
        if (planPerson.getPosition() != null && !planPerson.getPosition().trim().equals("")) {
            categoryPositionText += ": " + planPerson.getPosition().trim();
        }
        holder.categoryPositionInfo.setText(categoryPositionText);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PlanPerson planPerson = getItem(position);
        // Declined entries ("D") use the decline row layout
        if (planPerson.getStatus().equals("D")) {
            return 1;
        }
        return 0;
    }

    static class ViewHolder {
        View headerSection;
        TextView serviceTypeName;
        TextView dates;
        TextView categoryPositionInfo;
    }

}
