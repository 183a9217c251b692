/*
 * Array adapter that renders each PlanTemplate as one row showing its name, for both list and
 * drop-down views; rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elrinix.planningcenteronline.plans.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanTemplate;

import java.util.List;

public class PlanTemplatesListAdapter<T extends PlanTemplate> extends ArrayAdapter<T> {

    private LayoutInflater layoutInflater;

    public PlanTemplatesListAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated from plan_template_list_row whatever resource ids were given to
        // the constructor; a recycled row reuses the holder cached in its tag and skips
        // findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.plan_template_list_row, parent, false);
            holder = new ViewHolder();
            holder.templateName = convertView.findViewById(R.id.template_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PlanTemplate template = getItem(position);
        holder.templateName.setText(template.getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same layout and binding as the closed view.
        return getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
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
