/*
 * Shows the note text as a single tappable row. refresh rebinds it from the same PlanNote object,
 * so edits made to that object appear after refresh is called.
 */
package com.elrinix.planningcenteronline.plans.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.plans.PlanNote

class PlanNoteContentSectionRecyclerAdapter(
    private val planNote: PlanNote,
    private val noteOnClickListener: View.OnClickListener
) :
    RecyclerView.Adapter<PlanNoteContentSectionRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.content.text = planNote.note
        // The listener is set on the text view itself, so taps elsewhere in the row do not reach
        // it.
        holder.content.setOnClickListener(noteOnClickListener)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
                LayoutInflater.from(parent.context).inflate(R.layout.plan_note_content_section, parent, false)
        return ViewHolder(v)
    }

    fun refresh() {
        notifyItemChanged(0)
    }

    class ViewHolder(
        itemView: View,
        val content: TextView = itemView.findViewById(R.id.plan_note_content)
    ) : RecyclerView.ViewHolder(itemView)
}
