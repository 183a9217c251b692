/*
 * Remembers which sequence steps currently have their actions showing by keeping their ids in one
 * mutable list. setItemShowing changes the entry for one step, updateSequenceSteps drops ids whose
 * steps are gone, and the Saver saves and restores the state as that list of ids.
 */
package com.elrinix.planningcenteronline.songs.arrangements.songsequenceeditor.sequencelist

import androidx.compose.runtime.saveable.Saver
import com.elrinix.planningcenteronline.compose.ActionsState
import io.SequenceStep

class SequenceListActionsState private constructor(
    private val showingItemIds: MutableList<Int>
) : ActionsState<SequenceStep> {

    constructor() : this(mutableListOf())

    companion object {

        // Save hands out the backing list itself, and restore wraps the given list directly in a
        // new state.
        val Saver: Saver<SequenceListActionsState, MutableList<Int>>
            get() = Saver(
                save = { it.showingItemIds },
                restore = { SequenceListActionsState(it) }
            )
    }

    override fun isItemShowing(item: SequenceStep): Boolean {
        return showingItemIds.contains(item.id)
    }

    override fun setItemShowing(
        showing: Boolean,
        item: SequenceStep
    ) {
        trackItemActionsShowingState(showing, item)
    }

    fun updateSequenceSteps(sequenceSteps: List<SequenceStep>) {
        pruneShowingIds(sequenceSteps)
    }

    private fun pruneShowingIds(sequenceSteps: List<SequenceStep>) {
        // Keeps the surviving ids in their existing order; for example, ids [3, 5] checked against
        // steps with ids 5 and 7 leave [5].
        val showingItems = showingItemIds.filter {
            sequenceSteps.any { step ->
                step.id == it
            }
        }
        showingItemIds.clear()
       showingItemIds.addAll(showingItems)
    }

    private fun trackItemActionsShowingState(showing: Boolean, item: SequenceStep) {
        // Removing every match before adding keeps at most one copy of an id; with [3, 5], showing
        // step 5 leaves [3, 5] and hiding it leaves [3].
        showingItemIds.removeAll { showingItemId ->
            showingItemId == item.id
        }

        if (showing) {
            showingItemIds.add(item.id)
        }
    }
}
