/*
 * Shows one static full-width row inflated from the layout id given at construction, with no data
 * or listeners to bind. Span and visibility come from the base class, so callers only toggle
 * setVisible.
 */
package com.elrinix.planningcenteronline.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MyScheduleSimpleSectionAdapter(
    private val layoutResId: Int, spanSize: Int
) : MyScheduleFullWidthSectionAdapter<MyScheduleSimpleSectionAdapter.SimpleSectionViewHolder>(
    spanSize
) {

    override fun onBindViewHolder(holder: SimpleSectionViewHolder, position: Int) {
        // Nothing to bind in a simple section
        return
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleSectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return SimpleSectionViewHolder(view)
    }

    /**
     * A plain holder is enough because nothing in the row changes after inflation.
     */
    class SimpleSectionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
