/*
 * Event with no data. Its toString always returns the same fixed text.
 */
package com.elrinix.planningcenteronline.songs.filtering.events

class ClearServiceTypeEvent {
    override fun toString(): String {
        return "ClearServiceTypeEvent()"
    }
}
