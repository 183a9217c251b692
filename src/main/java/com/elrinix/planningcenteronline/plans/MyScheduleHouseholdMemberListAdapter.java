/*
 * Builds the rows of the household member popup list, reusing recycled row views through a holder
 * kept in each row's tag. Each row shows a member's thumbnail loaded through the supplied
 * ImageLoader, a trimmed full name, and an indicator whose visibility follows whether the member
 * is included in the filter. Row clicks go to one shared listener, which learns which row was
 * tapped from the position stored as the container's tag.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.PlanningCenter.R;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyScheduleHouseholdMemberListAdapter extends ArrayAdapter<HouseholdMember> {

    private LayoutInflater inflater;
    private int rowLayoutResource;
    private ImageLoader imageLoader;
    private View.OnClickListener rowClickListener;

    public MyScheduleHouseholdMemberListAdapter(Context context, int resource, int textViewResourceId, List<HouseholdMember> objects,
                                                View.OnClickListener rowClickListener, ImageLoader imageLoader) {
        super(context, resource, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        // Kept because getView inflates its own rows instead of relying on the superclass's text
        // view binding.
        this.rowLayoutResource = resource;
        this.rowClickListener = rowClickListener;
        this.imageLoader = imageLoader;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HouseholdMemberViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(rowLayoutResource, parent, false);
            holder = new HouseholdMemberViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            // The listener is attached once, when a row is first inflated; every row shares it, so
            // the row's identity has to travel in the container's tag.
            holder.container.setOnClickListener(rowClickListener);
            holder.thumbnail = (ImageView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.person_thumbnail);
            holder.name = (TextView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.name);
            holder.includedIndicator = convertView.findViewById(com.elrinix.PlanningCenter.R.id.included_indicator);
            convertView.setTag(holder);
        } else {
            holder = (HouseholdMemberViewHolder) convertView.getTag();
        }
        // Set on every bind, not only at inflation, because a recycled row may now show a
        // different position.
        holder.container.setTag(Integer.valueOf(position));
        HouseholdMember member = getItem(position);
        // A null item skips binding for this row.
        if (member != null) {
            imageLoader.displayImage(member.getPhotoThumbnailUrl(), holder.thumbnail);
            holder.name.setText(StringUtils.trimOrEmpty(member.getFullNameFromParts()));
            if (member.isIncludedInFilter()) {
                holder.includedIndicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so the row layout is the
                // same whether or not the member is included.
                holder.includedIndicator.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    static class HouseholdMemberViewHolder {
        View container;
        ImageView thumbnail;
        TextView name;
        View includedIndicator;
    }
}
