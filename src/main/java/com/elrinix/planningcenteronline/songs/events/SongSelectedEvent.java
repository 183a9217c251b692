/*
 * Wraps one song in a public final field. Like ArrangementSelectedEvent, its toString uses square
 * brackets.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.songs.Song;

/**
 * Event from selecting a song
 */
public class SongSelectedEvent {

    public final Song song;

    public SongSelectedEvent(Song song) {
        this.song = song;
    }

    @Override
    public String toString() {
        return "SongSelectedEvent [" +
                "song=" + song  +
                ']';
    }
}
