/*
 * Base for schedule list sections that hold at most one row spanning a fixed number of grid
 * columns. setVisible switches getItemCount between 0 and 1 and reports the insert or removal of
 * row 0. Subclasses check isVisible before notifying changes.
 */
package com.elrinix.planningcenteronline.plans

import androidx.recyclerview.widget.RecyclerView

abstract class MyScheduleFullWidthSectionAdapter<T : RecyclerView.ViewHolder>(
    private val spanSize: Int
) :
    RecyclerView.Adapter<T>(), SpanSizeProvider {

    private var visible = false

    override fun getSpanSize(position: Int): Int {
        return spanSize
    }

    override fun getItemCount(): Int {
        return if (visible) 1 else 0
    }

    fun setVisible(visible: Boolean) {
        if (this.visible != visible) {
            // The flag changes before notifying, so getItemCount already matches the reported
            // insert or removal.
            this.visible = visible
            if (visible) {
                notifyItemInserted(0)
            } else {
                notifyItemRemoved(0)
            }
        }
    }

    fun isVisible(): Boolean {
        return visible
    }

}
