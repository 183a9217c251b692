/*
 * Supplies the one-row actions section of the schedule list, a full-width row holding an
 * add-blockout button and an email-leader button. The caller passes both click listeners in. The
 * holder finds the two buttons once when it is created, and each bind reattaches the listeners.
 * Row count and visibility come from the full-width base class.
 */
package com.elrinix.planningcenteronline.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R

class MyScheduleActionsSectionAdapter(
    private val addBlockoutOnClickListener: View.OnClickListener,
    private val emailLeaderOnClickListener: View.OnClickListener,
    spanSize: Int
) : MyScheduleFullWidthSectionAdapter<MyScheduleActionsSectionAdapter.MyScheduleActionsViewHolder>(spanSize) {

    /**
     * position is ignored because the base class yields at most one row.
     */
    override fun onBindViewHolder(holder: MyScheduleActionsViewHolder, position: Int) {
        holder.bind(addBlockoutOnClickListener, emailLeaderOnClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyScheduleActionsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_schedule_actions_section, parent, false)
        return MyScheduleActionsViewHolder(view)
    }

    class MyScheduleActionsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * The buttons are looked up once per holder, so rebinding does not search the view tree
         * again.
         */
        private val addBlockoutButton: View =
            itemView.findViewById(R.id.add_blockout_button)
        private val emailLeaderButton: View =
            itemView.findViewById(R.id.email_leader_button)

        fun bind(addBlockoutOnClickListener: View.OnClickListener,
        emailLeaderOnClickListener: View.OnClickListener) {
            addBlockoutButton.setOnClickListener(addBlockoutOnClickListener)
            emailLeaderButton.setOnClickListener(emailLeaderOnClickListener)
        }
    }
}
