/*
 * Event with no data asking for the people filter to be shown.
 */
package com.elrinix.planningcenteronline.people.filtering.events

class ShowPeopleFilterEvent {

    override fun toString(): String {
        return "ShowPeopleFilterEvent()"
    }
}
