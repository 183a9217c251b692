/*
 * Event carrying one Boolean flag, which toString shows as show=value.
 */
package com.elrinix.planningcenteronline.songs.filtering.events

class ShowArchivedSongsSetEvent(val show: Boolean) {
    override fun toString(): String {
        return "ShowArchivedSongsSetEvent(show=$show)"
    }


}
