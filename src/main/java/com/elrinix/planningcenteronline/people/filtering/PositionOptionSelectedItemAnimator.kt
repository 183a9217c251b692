/*
 * Item animator for the position options list that holds back a position selection until the
 * list's item animations have settled.
 */
package com.elrinix.planningcenteronline.people.filtering

import androidx.recyclerview.widget.DefaultItemAnimator
import com.elrinix.pco.models.people.PeopleFilterSelectedPosition

internal class PositionOptionSelectedItemAnimator(
    private val fragment: PeopleFilterTeamsDetailsFragment,
    private val position: PeopleFilterSelectedPosition,
    private val container: TeamsFilterOptionContainer
) : DefaultItemAnimator() {

    /**
     * RecyclerView polls this method. While animations run, the team list is marked revealed. The
     * first idle report with both flags set clears positionListRevealed, so it fires only once. It
     * then posts the selection with the container's selection inverted and swaps in a plain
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
            fragment.postPositionOptionSelected(position, container.isSelected.not())
            fragment.teamFilterPositionOptionsRecyclerView.itemAnimator = DefaultItemAnimator()
        }
        return isRunning
    }
}
