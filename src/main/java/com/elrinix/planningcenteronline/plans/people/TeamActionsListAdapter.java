/*
 * Binds TeamAction rows into a list, each row showing its action's divider, icon and label, while
 * every row container shares one click listener supplied by TeamActionsSelectionPopup. The row's
 * position is stored as the container's tag so that this listener can look up the action by index.
 */
package com.elrinix.planningcenteronline.plans.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class TeamActionsListAdapter extends ArrayAdapter<TeamActionsSelectionPopup.TeamAction> {

    private final LayoutInflater inflater;
    private final int layoutResId;
    private final View.OnClickListener rowClickListener;

    public TeamActionsListAdapter(Context context, int resource, int textViewResourceId, List<TeamActionsSelectionPopup.TeamAction> objects, View.OnClickListener rowClickListener) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        layoutResId = resource;
        this.rowClickListener = rowClickListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Rows are recycled: a new row gets its holder built and the click listener attached once, and
     * a reused row takes its holder from the tag. The position tag is reset on every bind because
     * a recycled container may have served another index. A null item leaves the row showing
     * whatever it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseholdMemberViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutResId, parent, false);
            vh = new HouseholdMemberViewHolder();
            vh.container = convertView.findViewById(R.id.container);
            vh.container.setOnClickListener(rowClickListener);
            vh.headerDivider = convertView.findViewById(com.elrinix.PlanningCenter.R.id.header_divider);
            vh.icon = convertView.findViewById(R.id.icon);
            vh.title = convertView.findViewById(R.id.title);

            convertView.setTag(vh);
        } else {
            vh = (HouseholdMemberViewHolder) convertView.getTag();
        }
        vh.container.setTag(position);
        TeamActionsSelectionPopup.TeamAction action = getItem(position);

        if (action != null) {
            vh.headerDivider.setVisibility(action.showDivider ? View.VISIBLE : View.GONE);
            vh.icon.setImageResource(action.iconResId);
            vh.title.setText(action.labelResId);
        }

        return convertView;
    }

    /**
     * Caches a row's four views; it is stored as the row's tag.
     */
    static class HouseholdMemberViewHolder {
        View container;
        View headerDivider;
        ImageView icon;
        TextView title;
    }
}
