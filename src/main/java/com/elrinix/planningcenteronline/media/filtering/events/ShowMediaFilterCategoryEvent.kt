/*
 * Holds an integer category code and declares an empty companion object.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class ShowMediaFilterCategoryEvent(val category: Int) {
    override fun toString(): String = "ShowMediaFilterCategoryEvent(category=$category)"

    companion object
}
