/*
 * Event reporting that one filter position was selected or deselected; isSelected holds the new
 * state, printed under the label selected.
 */
package com.elrinix.planningcenteronline.people.filtering.events

import com.elrinix.pco.models.people.PeopleFilterSelectedPosition

class PositionOptionSelectedEvent(
        val peopleFilterSelectedPosition: PeopleFilterSelectedPosition,
        val isSelected: Boolean
) {

    override fun toString(): String {
        return "PositionOptionSelectedEvent(peopleFilterSelectedPosition=$peopleFilterSelectedPosition, selected=$isSelected)"
    }

}
