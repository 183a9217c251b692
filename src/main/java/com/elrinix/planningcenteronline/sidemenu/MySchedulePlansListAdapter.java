/*
 * Renders each Plan in the my-schedule list as a row with a confirmed or unconfirmed icon, the
 * plan's short dates and its service type name. Rows are recycled through a ViewHolder stored in
 * the row's tag, so the findViewById lookups run once per inflated row. ArrayAdapter uses the list
 * given to the constructor as its data, so a caller can change that list and then call
 * notifyDataSetChanged.
 */
package com.elrinix.planningcenteronline.sidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.utils.StringUtils;

import java.util.List;

public class MySchedulePlansListAdapter extends ArrayAdapter<Plan> {

    private LayoutInflater inflater;
    private int layoutId;

    public MySchedulePlansListAdapter(Context context, int rowLayoutId,
                                      int textViewResourceId, List<Plan> objects) {
        // textViewResourceId goes to ArrayAdapter, but getView is overridden, so only the row
        // layout id kept here controls inflation.
        super(context, rowLayoutId, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        layoutId = rowLayoutId;
    }

    static class ViewHolder {
        View confirmedStatusIcon;
        View unconfirmedStatusIcon;
        TextView planDates;
        TextView planServiceType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself.
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.confirmedStatusIcon = convertView.findViewById(R.id.confirmed_status_icon);
            holder.unconfirmedStatusIcon = convertView.findViewById(R.id.unconfirmed_status_icon);
            holder.planDates = (TextView)convertView.findViewById(R.id.plan_dates);
            holder.planServiceType = (TextView)convertView.findViewById(R.id.plan_service_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Plan plan = getItem(position);

        // Both icons are hidden first because a recycled row may still show the previous plan's
        // icon. Status C shows the confirmed icon and U the unconfirmed one; null or any other
        // value leaves both hidden.
        holder.confirmedStatusIcon.setVisibility(View.INVISIBLE);
        holder.unconfirmedStatusIcon.setVisibility(View.INVISIBLE);
        if (plan.getCombinedStatus() != null) {
            if (plan.getCombinedStatus().equals("C")) {
                holder.confirmedStatusIcon.setVisibility(View.VISIBLE);
                holder.unconfirmedStatusIcon.setVisibility(View.INVISIBLE);
            } else if (plan.getCombinedStatus().equals("U")) {
                holder.unconfirmedStatusIcon.setVisibility(View.VISIBLE);
                holder.confirmedStatusIcon.setVisibility(View.INVISIBLE);
            }
        }
        holder.planDates.setText(plan.getShortDates());
        holder.planServiceType.setText(StringUtils.trimOrEmpty(plan.getServiceTypeName()));
        return convertView;
    }
}
