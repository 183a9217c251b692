package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;

/**
 * Event from tapping one of a song's tag fields: assign tags to the song, starting at the field
 * with index customFieldIndex in customFields.
 */
public class AssignSongCustomPropertiesEvent {

    public final Song song;
    public final ArrayList<CustomField> customFields;
    public final int customFieldIndex;

    public AssignSongCustomPropertiesEvent(Song song, ArrayList<CustomField> customFields, int customFieldIndex) {
        this.song = song;
        this.customFields = customFields;
        this.customFieldIndex = customFieldIndex;
    }

    @Override
    public String toString() {
        return "AssignSongCustomPropertiesEvent [" +
                "song=" + song +
                ", customFields=" + customFields +
                ", customFieldIndex=" + customFieldIndex +
                ']';
    }
}
