/*
 * Immutable bundle of a song title, a community song, a rehearsal-mix song, separate custom-field
 * lists for the song and for its arrangement, and an int source code. Every field is public final
 * and is set once by the constructor. No argument is checked for null.
 */
package com.elrinix.planningcenteronline.songs.events;

import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.CommunitySong;
import com.elrinix.pco.models.songs.RehearsalMixSong;

import java.util.ArrayList;

public class CreateNewSongEvent {

    public final String songTitle;
    public final CommunitySong ccliSong;
    public final RehearsalMixSong rehearsalMixSong;
    public final ArrayList<CustomField> songCustomFields;
    /**
     * Kept apart from songCustomFields so that song-level and arrangement-level custom field
     * values stay in separate lists.
     */
    public final ArrayList<CustomField> arrangementCustomFields;
    /**
     * Stored as given and never interpreted within this class. The sender and the receiver decide
     * what each number means.
     */
    public final int addSongSource;

    public CreateNewSongEvent(String songTitle, CommunitySong ccliSong, RehearsalMixSong rehearsalMixSong, ArrayList<CustomField> songCustomFields, ArrayList<CustomField> arrangementCustomFields, int addSongSource) {
        this.songTitle = songTitle;
        this.ccliSong = ccliSong;
        this.rehearsalMixSong = rehearsalMixSong;
        this.songCustomFields = songCustomFields;
        this.arrangementCustomFields = arrangementCustomFields;
        this.addSongSource = addSongSource;
    }

    @Override
    public String toString() {
        return "CreateNewSongEvent{" +
                "songTitle='" + songTitle + '\'' +
                ", ccliSong=" + ccliSong +
                ", rehearsalMixSong=" + rehearsalMixSong +
                ", songCustomFields=" + songCustomFields +
                ", arrangementCustomFields=" + arrangementCustomFields +
                ", addSongSource=" + addSongSource +
                '}';
    }
}
