/*
 * Event reporting that one filter team was selected or deselected, with isSelected giving that
 * team's new state.
 */
package com.elrinix.planningcenteronline.people.filtering.events

import com.elrinix.pco.models.people.PeopleFilterSelectedTeam

class TeamOptionSelectedEvent(
        val peopleFilterSelectedTeam: PeopleFilterSelectedTeam,
        val isSelected: Boolean
) {

    override fun toString(): String {
        return "TeamOptionSelectedEvent(peopleFilterSelectedTeam=$peopleFilterSelectedTeam, selected=$isSelected)"
    }

}
