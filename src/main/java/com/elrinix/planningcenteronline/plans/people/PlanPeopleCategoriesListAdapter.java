/*
 * Renders each category summary as a list row, using a separate layout for categories that have no
 * filled and no needed positions. When counts are on, the second text view shows a phrase built
 * from the filled and needed numbers; otherwise it is hidden. Row views are reused through a
 * ViewHolder kept as the view's tag.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPeopleCategorySummary;

import java.util.List;

public class PlanPeopleCategoriesListAdapter extends ArrayAdapter<PlanPeopleCategorySummary> {

    private LayoutInflater inflater;
    private boolean showCounts;

    /**
     * The resource ids go to the base class, but getView inflates its own layouts and never uses
     * them.
     */
    public PlanPeopleCategoriesListAdapter(Context context, int resource, int textViewResourceId,
                                           List<PlanPeopleCategorySummary> objects, boolean showCounts) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.showCounts = showCounts;
    }

    /**
     * Type 1 marks a category with zero filled and zero needed positions, and anything else is
     * type 0. Types must stay below getViewTypeCount so the list only recycles rows of the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        PlanPeopleCategorySummary person = getItem(position);
        if (person.getFilledPositionCount() == 0 && person.getNeededPositionCount() == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanPeopleCategorySummary planPeopleCategorySummary = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // A recycled convertView already has this position's type, so the layout is chosen
            // only when inflating a new row.
            int type = getItemViewType(position);
            if (type == 0) {
                convertView = inflater.inflate(R.layout.plan_people_categories_list_row, parent, false);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.plan_people_categories_empty_list_row, parent, false);
            }
            holder = new ViewHolder();
            // Both row layouts must contain category and category_counts, since the holder looks
            // up the same ids in either one.
            holder.categoryName = (TextView)convertView.findViewById(R.id.category);
            holder.categoryCounts = (TextView)convertView.findViewById(R.id.category_counts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.categoryName.setText(planPeopleCategorySummary.getPlanPersonCategory().getName());

        if (showCounts) {
            int filled = planPeopleCategorySummary.getFilledPositionCount();
            int needed = planPeopleCategorySummary.getNeededPositionCount();

            // For example, filled 1 and needed 0 gives "1 person", filled 3 and needed 2 gives "3
            // people, 2 needed", and filled 0 gives "0 people".
            String counts = "";

            if (filled != 1) {
                counts = counts + Integer.toString(filled) + " people";
            } else {
                counts = counts + Integer.toString(filled) + " person";
            }

            // A needed count of zero or less adds nothing to the phrase.
            if (needed > 0) {
                counts = counts + ", " + Integer.toString(needed) + " needed";
            }

            holder.categoryCounts.setText(counts);
            holder.categoryCounts.setVisibility(View.VISIBLE);
        } else {
            // With counts off the view is removed from layout rather than left blank, so rows that
            // were recycled from a counts-on adapter lose the text too.
            holder.categoryCounts.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView categoryName;
        TextView categoryCounts;
    }

}
