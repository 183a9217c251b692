/*
 * Lists the plan's teams as checkbox rows and checks each team whose id appears among the note's
 * assigned teams. One shared listener receives every checkbox change and finds the team through
 * the checkbox tag. refresh rebinds all rows after the note's teams change.
 */
package com.elrinix.planningcenteronline.plans.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.organization.PlanPersonCategory
import com.elrinix.pco.models.plans.PlanNote

class PlanNoteAssignedTeamsRecyclerAdapter(
    planTeams: List<PlanPersonCategory>,
    private val planNote: PlanNote,
    private val teamCheckedChangeListener: CompoundButton.OnCheckedChangeListener
) :
    RecyclerView.Adapter<PlanNoteAssignedTeamsRecyclerAdapter.ViewHolder>() {

    private val teams = planTeams

    init {
        // Stable ids come from team ids, which assumes each team id appears only once in the list.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return teams.size
    }

    override fun getItemId(position: Int): Long {
        return teams[position].id.toLong()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only the first row shows the header and only the last row shows the footer. With a
        // single team, both appear on that row.
        holder.header.visibility = if (position == 0) View.VISIBLE else View.GONE
        holder.teamName.text = teams[position].name
        // The listener is detached before the checked state is reset, so rebinding a recycled row
        // does not report a change to the shared listener.
        holder.teamAssignedCheckbox.setOnCheckedChangeListener(null)
        holder.teamAssignedCheckbox.isChecked = false
        for (assignedTeam in planNote.teams) {
            if (assignedTeam.id == teams[position].id) {
                holder.teamAssignedCheckbox.isChecked = true
                break
            }
        }
        holder.teamAssignedCheckbox.setOnCheckedChangeListener(teamCheckedChangeListener)
        holder.teamAssignedCheckbox.tag = teams[position]
        holder.footer.visibility = if (position == teams.size - 1) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
                LayoutInflater.from(parent.context).inflate(R.layout.plan_note_team_row, parent, false)
        return ViewHolder(v)
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    class ViewHolder(
        itemView: View,
        val header: View = itemView.findViewById(R.id.teams_header),
        val teamAssignedCheckbox: CompoundButton = itemView.findViewById(R.id.team_assigned_checkbox),
        val teamName: TextView = itemView.findViewById(R.id.team_name),
        val footer: View = itemView.findViewById(R.id.teams_footer)
    ) : RecyclerView.ViewHolder(itemView)
}
