/*
 * Item animator for the team options list that holds back a team selection until the list's item
 * animations have settled.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.recyclerview.widget.DefaultItemAnimator
import com.elrinix.pco.models.people.PeopleFilterSelectedTeam

internal class TeamOptionSelectedItemAnimator(
    private val fragment: PeopleFilterTeamsDetailsFragment,
    private val team: PeopleFilterSelectedTeam,
    private val container: TeamsFilterOptionContainer
) : DefaultItemAnimator() {

    /**
     * RecyclerView polls this method. While animations run, the team list is marked revealed. The
     * first idle report with both flags set clears positionListRevealed, so it fires once. It then
     * posts the team with the container's selection inverted and restores a plain
     * DefaultItemAnimator.
     */
    override fun isRunning(): Boolean {
        val isRunning = super.isRunning()
        if (isRunning) {
            fragment.teamListRevealed = true
        }
        if (!isRunning
            && fragment.teamListRevealed
            && fragment.positionListRevealed
        ) {
            fragment.positionListRevealed = false
            fragment.postTeamOptionSelected(team, container.isSelected.not())
            fragment.teamFilterTeamOptionsRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        return isRunning
    }
}
