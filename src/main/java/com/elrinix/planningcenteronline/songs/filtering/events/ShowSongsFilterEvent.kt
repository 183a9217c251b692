/*
 * Event with no fields. Its toString returns a constant string.
 */
package com.elrinix.planningcenteronline.songs.filtering.events

class ShowSongsFilterEvent {
    override fun toString(): String {
        return "ShowSongsFilterEvent()"
    }
}
