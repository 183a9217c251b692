/*
 * Immutable pair of a song and an arrangement, both public final fields assigned once in the
 * constructor. toString prints both for debugging.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Song;

public class FoundExistingArrangementEvent {

    public final Song song;
    public final Arrangement arrangement;

    public FoundExistingArrangementEvent(Song song, Arrangement arrangement) {
        this.song = song;
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "NavigateToArrangementEvent{" +
                "song=" + song +
                ", arrangement=" + arrangement +
                '}';
    }
}
