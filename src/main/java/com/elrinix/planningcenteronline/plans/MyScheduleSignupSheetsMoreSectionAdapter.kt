/*
 * Supplies a one-row toggle under the schedule's signup sheets that shows a count and an expanded
 * or collapsed state. The owner sets count and expanded through setters. Each setter rebinds row 0
 * only on a real change and only while the row is shown. The click listener passed in does the
 * toggling, because this adapter never changes expanded on its own.
 */
package com.elrinix.planningcenteronline.plans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R

class MyScheduleSignupSheetsMoreSectionAdapter(
    private val listener: View.OnClickListener,
    spanSize: Int
) :
    MyScheduleFullWidthSectionAdapter<MyScheduleSignupSheetsMoreSectionAdapter.SignupSheetsMoreViewHolder>(
        spanSize
    ) {

    /**
     * Both values start at their defaults and are read only at bind time.
     */
    private var count = 0
    private var expanded: Boolean = false

    override fun onBindViewHolder(holder: SignupSheetsMoreViewHolder, position: Int) {
        holder.bind(listener, count, expanded)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignupSheetsMoreViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_schedule_signup_sheets_more_section, parent, false)
        return SignupSheetsMoreViewHolder(
            view
        )
    }

    fun setExpanded(expanded: Boolean) {
        if (this.expanded != expanded) {
            this.expanded = expanded
            if (isVisible()) {
                notifyItemChanged(0)
            }
        }
    }

    fun setCount(count: Int) {
        if (this.count != count) {
            this.count = count
            if (isVisible()) {
                notifyItemChanged(0)
            }
        }
    }

    class SignupSheetsMoreViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val button: View = itemView.findViewById(R.id.available_signups_button)
        private val arrow: View = itemView.findViewById(R.id.available_signups_more_arrow)
        private val moreText: TextView = itemView.findViewById(R.id.available_signups_more)
        private val hideText: TextView =
            itemView.findViewById(R.id.available_signups_more_hide)

        fun bind(onClickListener: View.OnClickListener, count: Int, expanded: Boolean) {
            // The count is formatted into a string resource with the default locale. For example,
            // a format containing %d with count 3 gives text containing "3".
            val format = itemView.context.getString(R.string.signup_sheets_more_show_text)
            val text = String.format(format, count)
            moreText.text = text
            // The listener is reattached on every bind because holders are reused.
            button.setOnClickListener(onClickListener)
            // When expanded, the arrow turns 180 degrees and the hide label replaces the count
            // label. When collapsed, the rotation returns to 0 and the count label shows again.
            if (expanded) {
                arrow.rotation = 180f
                moreText.visibility = View.GONE
                hideText.visibility = View.VISIBLE
            } else {
                arrow.rotation = 0.0f
                moreText.visibility = View.VISIBLE
                // The count label is GONE when expanded, but the hide label is only INVISIBLE when
                // collapsed, so the hide label still takes up space in the collapsed layout.
                hideText.visibility = View.INVISIBLE
            }
        }
    }
}
