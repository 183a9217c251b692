/*
 * Marker class with no state, printed only as its name.
 */
package com.elrinix.planningcenteronline.media.filtering.events

class ShowMediaFilterEvent {
    override fun toString(): String = "ShowMediaFilterEvent()"
}
