/*
 * Event carrying a song picked from popular recordings, so that a subscriber can add an
 * arrangement from it. The field is final, and toString is for logging.
 */
package com.elrinix.planningcenteronline.songs.arrangements.events;

import com.elrinix.pco.models.songs.RehearsalMixSong;

public class AddArrangementFromPopularRecordingEvent {
    public final RehearsalMixSong rehearsalMixSong;

    public AddArrangementFromPopularRecordingEvent(RehearsalMixSong rehearsalMixSong) {
        this.rehearsalMixSong = rehearsalMixSong;
    }

    @Override
    public String toString() {
        return "AddArrangementFromPopularRecording{" +
                "rehearsalMixSong=" + rehearsalMixSong +
                '}';
    }
}
