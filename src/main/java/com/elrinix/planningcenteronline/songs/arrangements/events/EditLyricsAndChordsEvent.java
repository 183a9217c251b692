/*
 * Immutable event carrying the arrangement whose lyrics and chords are to be edited, with a
 * toString for logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.Arrangement;

public class EditLyricsAndChordsEvent {
    public final Arrangement arrangement;

    public EditLyricsAndChordsEvent(Arrangement arrangement) {
        this.arrangement = arrangement;
    }

    @Override
    public String toString() {
        return "EditLyricsAndChordsEvent{" +
                "arrangement=" + arrangement +
                '}';
    }
}
