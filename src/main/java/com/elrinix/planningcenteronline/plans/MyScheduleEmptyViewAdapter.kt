/*
 * Provides the empty-state row of the schedule list, which switches between a loading view and a
 * not-loading view. setLoading stores the flag and, only while the row is shown, asks RecyclerView
 * to rebind row 0. onBindViewHolder then passes the stored flag to the holder.
 */
package com.elrinix.planningcenteronline.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R

class MyScheduleEmptyViewAdapter(spanSize: Int) :
    MyScheduleFullWidthSectionAdapter<MyScheduleEmptyViewAdapter.EmptyViewHolder>(spanSize) {

    private var loading: Boolean = false

    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) {
        holder.bind(loading)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_schedule_empty, parent, false)
        return EmptyViewHolder(
            view
        )
    }

    class EmptyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val notLoadingView: View =
            itemView.findViewById(R.id.empty_state_not_loading_1)
        private val loadingView: View = itemView.findViewById(R.id.empty_state_loading_1)

        fun bind(loading: Boolean) {
            // INVISIBLE rather than GONE keeps both views holding their layout space while they
            // swap.
            notLoadingView.visibility = if (loading) View.INVISIBLE else View.VISIBLE
            loadingView.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        }
    }

    companion object {
    }

    fun setLoading(loading: Boolean) {
        // Equal values return early, so repeated calls cause no rebind.
        if (this.loading != loading) {
            this.loading = loading
            // While hidden there is no row 0 to change; the new flag is used when the row is next
            // inserted and bound.
            if (isVisible()) {
                // A non-null payload lets the default item animator reuse the same holder instead
                // of cross-fading a copy; this adapter never reads the payload.
                notifyItemChanged(0, 0)
            }
        }
    }
}
