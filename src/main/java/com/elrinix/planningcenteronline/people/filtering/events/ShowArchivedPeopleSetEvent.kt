/*
 * Event carrying the flag for showing archived people, printed as show.
 */
package com.elrinix.planningcenteronline.people.filtering.events

class ShowArchivedPeopleSetEvent(val isShow : Boolean) {
    override fun toString(): String {
        return "ShowArchivedPeopleSetEvent(show=$isShow)"
    }
}
