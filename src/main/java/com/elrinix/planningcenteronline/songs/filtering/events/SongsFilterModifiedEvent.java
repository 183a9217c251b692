/*
 * Event holding a final reference to the caller's SongsFilter, not a copy, so later edits to that
 * filter are visible through it.
 */
package com.elrinix.planningcenteronline.songs.filtering.events;

import com.elrinix.pco.models.songs.SongsFilter;

public class SongsFilterModifiedEvent  {

    public final SongsFilter songsFilter;

    public SongsFilterModifiedEvent(SongsFilter songsFilter) {
        this.songsFilter = songsFilter;
    }

    @Override
    public String toString() {
        return "FilterModifiedEvent{" +
                "songsFilter=" + songsFilter +
                '}';
    }
}
