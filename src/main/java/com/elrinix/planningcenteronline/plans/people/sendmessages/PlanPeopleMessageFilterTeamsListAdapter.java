/*
 * Adapts plan person categories into team rows, each showing the category name and a checkbox that
 * is checked when the category is not excluded. The checkbox's tag holds the row position, so the
 * shared checked-change listener passed in by the owner can find which category was toggled.
 * categoriesChanged compares two category lists so the caller can tell whether the list needs
 * rebinding. The last row shows a bottom shadow in place of the item divider.
 */
package com.elrinix.planningcenteronline.plans.people.sendmessages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.List;

public class PlanPeopleMessageFilterTeamsListAdapter extends ArrayAdapter<PlanPersonCategory> {

    static class ViewHolder {
        TextView categoryName;
        CheckBox inclusionCheckBox;
        View itemDivider;
        View bottomShadow;
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private LayoutInflater inflater;

    public PlanPeopleMessageFilterTeamsListAdapter(
            Context context, int resource, int textViewResourceId,
            List<PlanPersonCategory> objects,
            CompoundButton.OnCheckedChangeListener checkedChangeListener
    ) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Compares position by position: the lists differ if the sizes differ or if any pair at the
     * same index differs in ID, name or excluded flag. TextUtils.equals treats two null names as
     * equal. Lists with the same entries in a different order count as changed.
     */
    public boolean categoriesChanged(List<PlanPersonCategory> oldCategories, List<PlanPersonCategory> newCategories) {
        if (oldCategories.size() != newCategories.size()) {
            return true;
        } else {
            int i = 0;
            for (PlanPersonCategory oldCategory : oldCategories) {
                if (
                        (oldCategory.getId() != newCategories.get(i).getId())
                        || (!TextUtils.equals(oldCategory.getName(), newCategories.get(i).getName()))
                        || (oldCategory.isExcluded() != newCategories.get(i).isExcluded())
                ) {
                    return true;
                }
                i++;
            }
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their holder, so every view below is reset for the current position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plan_people_message_filter_teams_list_row, parent, false);

            holder = new ViewHolder();
            holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.inclusionCheckBox = (CheckBox) convertView.findViewById(R.id.category_inclusion_checkbox);
            holder.itemDivider = convertView.findViewById(R.id.email_people_categories_item_divider);
            holder.bottomShadow = convertView.findViewById(R.id.email_people_categories_bottom_shadow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlanPersonCategory category = getItem(position);
        holder.categoryName.setText(category.getName());

        // checkbox
        holder.inclusionCheckBox.setOnCheckedChangeListener(null);
        holder.inclusionCheckBox.setChecked(!category.isExcluded());
        // The listener is detached before setChecked, so that setting the state of a recycled row
        // does not report a toggle, and is attached again afterwards.
        holder.inclusionCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        // The position is stored as an Integer tag for the listener to map the checkbox back to
        // its category.
        holder.inclusionCheckBox.setTag(position);

        // Show bottom-shadow if last element, otherwise show item divider
        if (position == getCount() - 1) {
            // INVISIBLE keeps the divider's space on the last row, while GONE removes the shadow's
            // space on the other rows.
            holder.itemDivider.setVisibility(View.INVISIBLE);
            holder.bottomShadow.setVisibility(View.VISIBLE);
        } else {
            holder.itemDivider.setVisibility(View.VISIBLE);
            holder.bottomShadow.setVisibility(View.GONE);
        }
        return convertView;
    }
}
