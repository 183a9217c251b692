/*
 * Renders a one-row section header from a layout chosen by the caller. It writes an integer into
 * the given text view and can wire a click listener to a second view. setCount replaces the
 * integer and rebinds row 0 only while the header is shown. The holder resolves its views once,
 * from the ids passed through the constructor.
 */
package com.elrinix.planningcenteronline.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MyScheduleSectionHeaderAdapter(
    private val layoutResId: Int,
    private val textViewId: Int,
    spanSize: Int,
    private val optionalViewId: Int?,
    private val listener: View.OnClickListener?
) : MyScheduleFullWidthSectionAdapter<MyScheduleSectionHeaderAdapter.SectionHeaderViewHolder>(
    spanSize
) {

    /**
     * Holds the number that bind writes as text; it starts at 0.
     */
    private var title: Int = 0

    override fun onBindViewHolder(holder: SectionHeaderViewHolder, position: Int) {
        holder.bind(title, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionHeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return SectionHeaderViewHolder(view, textViewId, optionalViewId)
    }

    fun setCount(title: Int) {
        if (this.title != title) {
            this.title = title
            if (isVisible()) {
                notifyItemChanged(0)
            }
        }
    }

    class SectionHeaderViewHolder(itemView: View, textViewId: Int, optionalViewId: Int?) :
        RecyclerView.ViewHolder(itemView) {

        private val textView: TextView = itemView.findViewById(textViewId)
        /**
         * This stays null when no optional id is given, and bind then attaches no listener.
         */
        private val optionalView: View? = optionalViewId?.let { itemView.findViewById<View>(optionalViewId) }

        fun bind(title: Int, listener: View.OnClickListener?) {
            // The integer is shown as its decimal digits, so 12 becomes "12"; it is not looked up
            // as a string resource.
            textView.text = title.toString()
            optionalView?.setOnClickListener(listener)
        }
    }
}
