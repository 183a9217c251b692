/*
 * Event carrying a whole list of selected filter teams at once, unlike TeamOptionSelectedEvent,
 * which reports a single team's change.
 */
package com.elrinix.planningcenteronline.people.filtering.events

import com.elrinix.pco.models.people.PeopleFilterSelectedTeam

class TeamOptionsSelectedEvent(val peopleFilterSelectedTeams: List<PeopleFilterSelectedTeam>) {

    override fun toString(): String {
        return "TeamOptionsSelectedEvent(peopleFilterSelectedTeams=$peopleFilterSelectedTeams)"
    }
}
