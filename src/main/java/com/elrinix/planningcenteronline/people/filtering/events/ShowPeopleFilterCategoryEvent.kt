/*
 * Event asking to show a filter category identified by an integer code.
 */
package com.elrinix.planningcenteronline.people.filtering.events

class ShowPeopleFilterCategoryEvent(val category: Int) {

    override fun toString(): String {
        return "ShowPeopleFilterCategoryEvent(category=$category)"
    }


    companion object
}
