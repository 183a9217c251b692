/*
 * Adapts household members for a ListView, showing each member's full name in a row whose name
 * view is cached in a holder and reused when rows are recycled.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.List;

public class BlockoutDateHouseholdMembersListAdapter extends ArrayAdapter<HouseholdMember> {

    private LayoutInflater inflater;

    /**
     * The layout and resource ids go only to ArrayAdapter; getView inflates its own row layout.
     */
    public BlockoutDateHouseholdMembersListAdapter(Context context, int layout, int resource, List<HouseholdMember> members) {
        super(context, layout, resource, members);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its name view cached in the tag only when no recycled view is
        // offered; recycled rows reuse the cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.blockout_date_household_members_list_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.person_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HouseholdMember member = getItem(position);
        if (member != null) {
            viewHolder.nameView.setText(member.getFullName());
        } else {
            viewHolder.nameView.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
    }

}
