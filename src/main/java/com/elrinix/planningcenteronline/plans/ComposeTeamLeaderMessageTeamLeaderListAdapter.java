/*
 * Shows each Person as a list row with a thumbnail, full name and an indicator that is visible
 * only while the person is not excluded. Rows are reused through a holder stored in the row's tag.
 * Every row's container shares one click listener, and the row's current position is stored in the
 * container's tag so the listener can find the Person that was clicked.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.PlanningCenter.R;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ComposeTeamLeaderMessageTeamLeaderListAdapter extends ArrayAdapter<Person> {

    /**
     * Caches the row's child views so reused rows skip the findViewById lookups.
     */
    static class HouseholdMemberViewHolder {

        View container;
        ImageView thumbnail;
        TextView nameText;

        View includedIndicator;

    }

    private LayoutInflater inflater;

    private int rowLayoutResId;

    /**
     * Attached once to each row container when the row is inflated; it reads the position from the
     * container's tag.
     */
    private View.OnClickListener rowClickListener;

    private ImageLoader imageLoader;

    public ComposeTeamLeaderMessageTeamLeaderListAdapter(
            Context context,
            int layoutResourceId,
            int textViewResourceId,
            List<Person> people,
            View.OnClickListener rowClickListener,
            ImageLoader imageLoader) {
        // The list passed here backs the adapter; the popup refills that same list and then calls
        // notifyDataSetChanged.
        super(context, layoutResourceId, textViewResourceId, people);
        inflater = LayoutInflater.from(context);
        rowLayoutResId  = layoutResourceId;
        this.rowClickListener = rowClickListener;
        this.imageLoader = imageLoader;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row can be clicked, including rows whose person is excluded.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HouseholdMemberViewHolder viewHolder;
        // New rows get their holder and click listener only here; reused rows keep both.
        if (convertView == null) {
            // inflate the layout
            convertView = inflater.inflate(rowLayoutResId, parent, false);
            viewHolder = new HouseholdMemberViewHolder();
            viewHolder.container = convertView.findViewById(R.id.container);
            viewHolder.container.setOnClickListener(rowClickListener);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.person_thumbnail);
            viewHolder.nameText = (TextView) convertView.findViewById(com.elrinix.PlanningCenter.R.id.name);
            viewHolder.includedIndicator = convertView.findViewById(com.elrinix.PlanningCenter.R.id.included_indicator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HouseholdMemberViewHolder) convertView.getTag();
        }
        // Reset on every bind, because a reused row may now sit at a different position.
        viewHolder.container.setTag(position);
        Person person = getItem(position);
        // For a null item the row keeps whatever it last showed.
        if (person != null) {
            imageLoader.displayImage(person.getPhotoThumbnailUrl(), viewHolder.thumbnail);
            viewHolder.nameText.setText(StringUtils.trimOrEmpty(person.getFullNameFromParts()));
            if(!person.isExcluded()) {
                viewHolder.includedIndicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the indicator's space, so the row does not
                // shift when a leader is toggled.
                viewHolder.includedIndicator.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
