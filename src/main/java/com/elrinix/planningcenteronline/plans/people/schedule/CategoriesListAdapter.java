/*
 * Builds category rows for an ArrayAdapter over PlanPersonCategory, reusing recycled rows through
 * a ViewHolder kept in the row's tag. Every row's container gets the shared click listener and its
 * own position as tag. The owning fragment reads that tag back to find the clicked category.
 */
package com.elrinix.planningcenteronline.plans.people.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.List;

public class CategoriesListAdapter extends ArrayAdapter<PlanPersonCategory> {

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    public CategoriesListAdapter(Context context, int resource, int textViewResourceId,
                                 List<PlanPersonCategory> objects, View.OnClickListener clickListener) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanPersonCategory category = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; recycled rows get them from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.catagories_list_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.container = convertView.findViewById(R.id.category_container);
            viewHolder.name = (TextView) convertView.findViewById(R.id.category_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every call, because a recycled row still carries the listener and position of the
        // row it showed before.
        viewHolder.container.setOnClickListener(clickListener);
        viewHolder.container.setTag(position);

        if (category != null) {
            // Names are trimmed of surrounding whitespace; a null name is passed to setText
            // unchanged.
            viewHolder.name.setText(category.getName() != null ?
                    category.getName().trim() : category.getName());
        }
        return convertView;
    }

    static class ViewHolder {
        View container;
        TextView name;
    }
}
