/*
 * Displays availability conflicts one row each, with a description line and a subtitle that is the
 * reason when present, otherwise an all-day label or a start-to-end time range. The list is held
 * by reference, so its owner changes it and calls the notify methods. Every row gets its position
 * as a tag and the same click listener, which reads that tag to find the tapped item.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.List;
import java.util.Locale;

public class BlockoutDatesRecyclerAdapter extends RecyclerView.Adapter<BlockoutDatesRecyclerAdapter.BlockoutViewHolder> {

    /**
     * Same instance the caller passed in, not a copy, so row count and contents follow the
     * caller's changes.
     */
    private List<AvailabilityConflict> conflicts;
    private boolean is24Hour;
    private View.OnClickListener clickListener;

    public BlockoutDatesRecyclerAdapter(List<AvailabilityConflict> conflicts, boolean is24Hour, View.OnClickListener clickListener) {
        this.conflicts = conflicts;
        this.is24Hour = is24Hour;
        this.clickListener = clickListener;
    }

    /**
     * Times use the US locale and each conflict's own time zone; with is24Hour false the pattern
     * "hh:mm a" yields text such as "From 09:00 AM to 05:30 PM", with true "HH:mm" yields "From
     * 09:00 to 17:30".
     */
    private void bindTimeText(BlockoutViewHolder holder, AvailabilityConflict conflict) {
        if(conflict.isAvailabilityConflictAllDay()) {
            holder.subTitleView.setText(R.string.person_blockout_dates_all_day_string);
        }else{
            Locale locale = Locale.US;
            String fromTime = conflict.getStartsAt();
            String fromTimeStr = ApiDateUtils.formatDateWithZone(fromTime,
                    is24Hour ? "HH:mm" : "hh:mm a", locale, true,conflict.getTimeZone());
            String toTime = conflict.getEndsAt();
            String toTimeStr = ApiDateUtils.formatDateWithZone(toTime,
                    is24Hour ? "HH:mm" : "hh:mm a", locale, true, conflict.getTimeZone());
            holder.subTitleView.setText("From " + fromTimeStr + " to " + toTimeStr);
        }
    }

    @Override
    public void onBindViewHolder(BlockoutViewHolder holder, int position) {
        AvailabilityConflict conflict = conflicts.get(position);
        holder.descriptionView.setText(conflict.getDescription());
        // A null or empty reason falls back to the time text; any other reason replaces the time
        // entirely.
        if(conflict.getReason() == null || conflict.getReason().equals("")) {
            bindTimeText(holder, conflict);
        }else{
            holder.subTitleView.setText(conflict.getReason());
        }

        // The tag is rewritten on every bind, so a recycled row always carries its current
        // position for the click listener.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }


    @Override
    public int getItemCount() {
        return conflicts.size();
    }


    @Override
    public BlockoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blockout_dates_list_row, parent, false);
        return new BlockoutViewHolder(itemView);
    }

    /*************************
     * View Holder Class
     *************************/
    static class BlockoutViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionView;
        TextView subTitleView;

        public BlockoutViewHolder(View view) {
            super(view);
            descriptionView = (TextView) view.findViewById(R.id.description);
            subTitleView = (TextView) view.findViewById(R.id.sub_title);
        }
    }
}
