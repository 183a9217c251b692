/*
 * Adapts a list of PlanPerson entries to rows that show the person's name and conflict badges.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row tag, and
 * on every call refreshes text and visibility from the item at that position. Entries whose person
 * id is 0 are disabled and show their name in the alternate no-people-assigned text view. Each
 * row's conflicts section carries its current position as a tag and passes clicks to the listener
 * supplied by the caller.
 */
package com.elrinix.planningcenteronline.plans.people.neededpositions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.plans.PlanPerson;

import java.util.List;

public class PlanPositionPeopleListAdapter extends ArrayAdapter<PlanPerson> {

    /**
     * Holds references to one inflated row's child views so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView personName;
        TextView personNameNoPeopleAssigned;
        View conflictsSection;
        ProgressBar loadingConflicts;
        ImageView backgroundCheckConflict;
        ImageView preferredConflictCount;
        TextView scheduleConflictCount;
        TextView planConflictCount;
        TextView availabilityConflictCount;
    }

    private LayoutInflater inflater;
    private View.OnClickListener rowClickListener;
    /**
     * rowClickListener is attached to the conflicts section of each row this adapter inflates.
     */
    public PlanPositionPeopleListAdapter(Context context, int resource, int textViewResourceId, List<PlanPerson> objects,
                                         View.OnClickListener rowClickListener) {
        super(context, resource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.rowClickListener = rowClickListener;
    }

    /**
     * Returns the view's direct parent, for example the container that holds a clicked conflicts
     * section.
     */
    public View getRowParent(View child) {
        return (View)child.getParent();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getPersonId() != 0;
    }

    /**
     * Returning false makes the list consult isEnabled for each position instead of treating every
     * row as enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The id is the position itself, so the third row has id 2.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.plan_position_people_list_row, parent, false);
            holder = new ViewHolder();
            holder.personName = (TextView)view.findViewById(R.id.person_name);
            holder.personNameNoPeopleAssigned = (TextView)view.findViewById(R.id.person_name_no_people_assigned);
            holder.conflictsSection = view.findViewById(R.id.conflicts_section);
            // The listener is set only once per inflated view; the position tag refreshed on every
            // bind below tells it which item was tapped.
            holder.conflictsSection.setOnClickListener(rowClickListener);
            holder.loadingConflicts = (ProgressBar)view.findViewById(R.id.loading_conflicts);
            holder.backgroundCheckConflict = (ImageView)view.findViewById(R.id.background_check_conflict);
            holder.preferredConflictCount = (ImageView)view.findViewById(R.id.preferred_conflict_count);
            holder.scheduleConflictCount = (TextView)view.findViewById(R.id.schedule_conflict_count);
            holder.planConflictCount = (TextView)view.findViewById(R.id.plan_conflict_count);
            holder.availabilityConflictCount = (TextView)view.findViewById(R.id.availability_conflict_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        PlanPerson planPerson = getItem(position);

        holder.personName.setText(planPerson.getPersonName());
        holder.personNameNoPeopleAssigned.setText(planPerson.getPersonName());
        // Both name views get the same text and one is shown; a person id of 0 shows the
        // no-people-assigned style, and INVISIBLE keeps the other view's space in the layout.
        if (planPerson.getPersonId() == 0) {
            holder.personName.setVisibility(View.INVISIBLE);
            holder.personNameNoPeopleAssigned.setVisibility(View.VISIBLE);
        } else {
            holder.personName.setVisibility(View.VISIBLE);
            holder.personNameNoPeopleAssigned.setVisibility(View.INVISIBLE);
        }
        // Recycled views move between positions, so the tag must be reset on every bind for the
        // click listener to read the current position.
        holder.conflictsSection.setTag(position);
        if (planPerson.isLoadingConflicts()) {
            holder.loadingConflicts.setVisibility(View.VISIBLE);
        } else {
            holder.loadingConflicts.setVisibility(View.GONE);
        }
        // A null or whitespace-only string counts as no conflict, so "  " hides the badge just
        // like null does.
        if (planPerson.getBackgroundCheckConflict() != null &&
            !planPerson.getBackgroundCheckConflict().trim().equals("")) {
            holder.backgroundCheckConflict.setVisibility(View.VISIBLE);
        } else {
            holder.backgroundCheckConflict.setVisibility(View.GONE);
        }
        if (planPerson.getPreferred() != null &&
            !planPerson.getPreferred().trim().equals("")) {
            holder.preferredConflictCount.setVisibility(View.VISIBLE);
        } else {
            holder.preferredConflictCount.setVisibility(View.GONE);
        }
        // The schedule badge always reads 1 when conflict text is present, and it stays hidden for
        // the background_check conflict type even if that text is non-blank.
        if (!"background_check".equals(planPerson.getSchedulingConflictType()) && planPerson.getSchedulingConflicts() != null &&
            !planPerson.getSchedulingConflicts().trim().equals("")) {
            holder.scheduleConflictCount.setText(Integer.toString(1));
            holder.scheduleConflictCount.setVisibility(View.VISIBLE);
        } else {
            holder.scheduleConflictCount.setVisibility(View.GONE);
        }
        // Plan conflicts that were not declined get their own badge; a count of 0 or less hides
        // it.
        int assignmentsNotDeclined = planPerson.getPlanConflictsNonDeclineCount();
        if (assignmentsNotDeclined > 0) {
            holder.planConflictCount.setText(Integer.toString(assignmentsNotDeclined));
            holder.planConflictCount.setVisibility(View.VISIBLE);
        } else {
            holder.planConflictCount.setVisibility(View.GONE);
        }
        // Declined plan conflicts are counted as availability conflicts; for example, 2
        // availability conflicts plus 1 declined plan conflict show 3.
        int availabilityConflictCount = planPerson.getAvailabilityConflictsCount() + planPerson.getPlanConflictsDeclineCount();
        if (availabilityConflictCount > 0) {
            holder.availabilityConflictCount.setText(Integer.toString(availabilityConflictCount));
            holder.availabilityConflictCount.setVisibility(View.VISIBLE);
        } else {
            holder.availabilityConflictCount.setVisibility(View.GONE);
        }
        return view;
    }
}
