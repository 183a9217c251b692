/*
 * Event carrying the user's highest permission level string, which may be null.
 */
package com.elrinix.planningcenteronline.people.filtering.events

class PeopleFilterPermissionsHighestUpdated(val permissionsHighest : String?) {

    override fun toString(): String {
        return "PeopleFilterPermissionsHighestUpdated(permissionsHighest='$permissionsHighest')"
    }
}
