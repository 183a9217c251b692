/*
 * Shows the note's category as a single-row section, and a click on its container goes to the
 * supplied listener. The enabled flag only changes the text view's enabled state; the container
 * listener is set either way.
 */
package com.elrinix.planningcenteronline.plans.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.plans.PlanNote

class PlanNoteCategorySectionRecyclerAdapter(
    private val planNote: PlanNote,
    private val categoryOnClickListener: View.OnClickListener,
    private var enabled: Boolean
) :
    RecyclerView.Adapter<PlanNoteCategorySectionRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // There is always exactly one row, which is why the update methods target position 0.
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.category.text = planNote.categoryName
        holder.categoryContainer.setOnClickListener(categoryOnClickListener)
        holder.category.isEnabled = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
                LayoutInflater.from(parent.context).inflate(R.layout.plan_note_category_section, parent, false)
        return ViewHolder(v)
    }

    fun setCategoryEnabled(enabled: Boolean) {
        this.enabled = enabled
        // Rebinding row 0 applies the new flag. Changing the field alone would not redraw the row
        // until it is next bound.
        notifyItemChanged(0)
    }

    fun refresh() {
        notifyItemChanged(0)
    }

    class ViewHolder(
        itemView: View,
        val categoryContainer: View = itemView.findViewById(R.id.note_category_container),
        val category: TextView = itemView.findViewById(R.id.note_category)
    ) : RecyclerView.ViewHolder(itemView)
}
