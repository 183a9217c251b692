/*
 * Pairs an arrangement with a song name that is passed in separately rather than taken from the
 * arrangement. toString wraps both in square brackets instead of braces.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.songs.Arrangement;

/**
 * Event from selecting an arrangement
 */
public class ArrangementSelectedEvent {

    public final Arrangement arrangement;
    public final String songName;

    public ArrangementSelectedEvent(Arrangement arrangement, String songName) {
        this.arrangement = arrangement;
        this.songName = songName;
    }

    @Override
    public String toString() {
        return "ArrangementSelectedEvent [" +
                "arrangement=" + arrangement +
                ", songName=" + songName +
                ']';
    }
}
