/*
 * Shows one full-width RecyclerView section that inflates an info card and wires its two buttons
 * to click listeners supplied by the caller. The adapter creates the view holder, the holder finds
 * both buttons once, and each bind attaches the same listener pair.
 */
package com.elrinix.planningcenteronline.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elrinix.PlanningCenter.R

/**
 * sectionType goes straight to the superclass constructor, and this adapter keeps only the two
 * listeners.
 */
class MyScheduleHouseholdSignupsInfoSectionAdapter(
    private val moreInfoOnClickListener: View.OnClickListener,
    private val dismissOnClickListener: View.OnClickListener,
    sectionType: Int) : MyScheduleFullWidthSectionAdapter<MyScheduleHouseholdSignupsInfoSectionAdapter.MyScheduleHouseholdSignupsInfoViewHolder>(sectionType) {

    override fun onBindViewHolder(holder: MyScheduleHouseholdSignupsInfoViewHolder, position: Int) {
        // The position is ignored, so every bound holder gets the same two listeners.
        holder.setOnClickListeners(moreInfoOnClickListener, dismissOnClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyScheduleHouseholdSignupsInfoViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.my_schedule_household_signups_info_section, parent, false)
        return MyScheduleHouseholdSignupsInfoViewHolder(view)
    }

    class MyScheduleHouseholdSignupsInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both ids must exist in the inflated layout, or the lookup fails when the holder is
         * created.
         */
        private val moreInfoButton: View = itemView.findViewById(R.id.household_signups_more_info_button)
        private val dismissButton: View = itemView.findViewById(R.id.household_signups_dismiss_button)

        fun setOnClickListeners(moreInfoOnClickListener: View.OnClickListener,
                                dismissOnClickListener: View.OnClickListener) {
            moreInfoButton.setOnClickListener(moreInfoOnClickListener)
            dismissButton.setOnClickListener(dismissOnClickListener)
        }
    }
}
