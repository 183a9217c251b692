package com.elrinix.planningcenteronline.songs.arrangements.keys.events;

import com.elrinix.pco.models.songs.Key;

/**
 * Event from tapping a key of an arrangement: edit that key of the song. rehearsalMixId is the
 * arrangement's linked recording, if any.
 */
public class EditKeyEvent {

    public final int songId;
    public final Key key;
    public final String rehearsalMixId;

    public EditKeyEvent(int songId, Key key, String rehearsalMixId) {
        this.songId = songId;
        this.key = key;
        this.rehearsalMixId = rehearsalMixId;
    }

    @Override
    public String toString() {
        return "EditKeyEvent [" +
                "songId=" + songId +
                ", key=" + key +
                ", rehearsalMixId=" + rehearsalMixId +
                ']';
    }
}
