/*
 * Immutable value that pairs a song with a list of custom fields. Both are public final fields,
 * and toString renders each for logs.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;

public class AddSongArrangementEvent {

    public final Song song;
    /**
     * The caller's list reference is kept as passed, so its entries can still change after
     * construction.
     */
    public final ArrayList<CustomField> customFields;

    public AddSongArrangementEvent(Song song, ArrayList<CustomField> customFields) {
        this.song = song;
        this.customFields = customFields;
    }

    @Override
    public String toString() {
        return "AddSongArrangementEvent{" +
                "song=" + song +
                ", customFields=" + customFields +
                '}';
    }
}
