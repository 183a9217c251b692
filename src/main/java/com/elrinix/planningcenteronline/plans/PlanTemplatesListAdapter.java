package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.NewPlanTemplate;

import java.util.List;

/**
 * The template spinner of AddPlanFragment: one row per template a new plan can be made from,
 * showing its name (as templates.PlanTemplatesListAdapter does for PlanTemplate).
 */
public class PlanTemplatesListAdapter extends ArrayAdapter<NewPlanTemplate> {

    private final LayoutInflater layoutInflater;

    public PlanTemplatesListAdapter(Context context, int resource, int textViewResourceId, List<NewPlanTemplate> objects) {
        super(context, resource, textViewResourceId, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.plan_template_list_row, parent, false);
            holder = new ViewHolder();
            holder.templateName = convertView.findViewById(R.id.template_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.templateName.setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        TextView templateName;
    }
}
