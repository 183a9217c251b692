/*
 * ArrayAdapter that shows each note category as a row with a checkbox, checked when the category
 * is not excluded. It reads the list passed to its constructor, so changes the fragment makes to
 * that list show after notifyDataSetChanged. Row views are reused through a holder kept in each
 * view's tag.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;

import java.util.List;

public class PlanItemNoteCategoriesSelectionListAdapter extends ArrayAdapter<PlanItemNoteCategory> {

    private LayoutInflater inflater;

    public PlanItemNoteCategoriesSelectionListAdapter(Context context,
                                                      int resource,
                                                      int textViewResourceId,
                                                      List<PlanItemNoteCategory> categories) {
        super(context, resource, textViewResourceId, categories);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // A new row is inflated and its views cached only when no reused view is offered;
        // otherwise the cached holder is taken from the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.plan_item_note_categories_selection_list_row,
                    parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.check_box);
            holder.nameText = (TextView) rowView.findViewById(R.id.category_name);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        PlanItemNoteCategory category = getItem(position);
        // Both the check state and the name are set on every call, because a reused row still
        // shows the values of the category it showed before.
        holder.checkBox.setChecked(!category.isExcluded());
        holder.nameText.setText(category.getName());
        return rowView;
    }



    static class ViewHolder {
        CheckBox checkBox;
        TextView nameText;
    }
}
