package com.elrinix.planningcenteronline.people.filtering

import androidx.recyclerview.widget.DefaultItemAnimator
import com.elrinix.pco.models.people.PeopleFilterSelectedTeam

internal class TeamOptionSelectedItemAnimator(
    private val fragment: PeopleFilterTeamsDetailsFragment,
    private val team: PeopleFilterSelectedTeam,
    private val container: TeamsFilterOptionContainer
) : DefaultItemAnimator() {

    override fun isRunning(): Boolean {
        val isRunning = super.isRunning()
        if (isRunning) {
            fragment.isTeamListRevealed = true
        }
        if (!isRunning
            && fragment.isTeamListRevealed
            && fragment.isPositionListRevealed
        ) {
            // Cleared first so later idle polls skip this block.
            fragment.isPositionListRevealed = false
            fragment.notifyTeamOptionSelected(team, container.isSelected.not())
            // A plain animator replaces this one so the selection is never reported twice.
            fragment.teamFilterTeamOptionsRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        return isRunning
    }
}
