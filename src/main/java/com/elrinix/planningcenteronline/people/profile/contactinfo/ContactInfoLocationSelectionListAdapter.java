/*
 * Array adapter that shows each LocationEntry's text with an optional check mark, reusing recycled
 * rows through a ViewHolder kept in each row's tag.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class ContactInfoLocationSelectionListAdapter extends ArrayAdapter<LocationEntry> {

    private LayoutInflater inflater;
    /**
     * When false, the mark is GONE and takes no space. When true, it is VISIBLE for selected
     * entries and INVISIBLE for the rest, so the text stays aligned across rows.
     */
    private boolean showCheckBoxes;

    public ContactInfoLocationSelectionListAdapter(Context context, int resource, int textViewResourceId, List<LocationEntry> objects, boolean showCheckBoxes) {
        // getView inflates its own row layout, so the resource ids handed to the superclass do not
        // shape these rows.
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.showCheckBoxes = showCheckBoxes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; otherwise its holder comes from
        // the tag set in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_info_location_selection_list_row, parent, false);
            holder = new ViewHolder();
            holder.locationTextView = (TextView) convertView.findViewById(R.id.location);
            holder.selectedCheckBox = (ImageView) convertView.findViewById(R.id.selected_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationEntry locationEntry = getItem(position);
        holder.locationTextView.setText(locationEntry.getLocation());
        if (showCheckBoxes) {
            if (locationEntry.isLocationSelected()) {
                holder.selectedCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.selectedCheckBox.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.selectedCheckBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView locationTextView;
        ImageView selectedCheckBox;
    }

}
