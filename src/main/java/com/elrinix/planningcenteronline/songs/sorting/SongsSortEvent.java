/*
 * Fieldless event that SongsSortHelper posts on the bus after saving new sort preferences.
 */
package com.elrinix.planningcenteronline.songs.sorting;

public class SongsSortEvent {

    public SongsSortEvent() {}

    @Override
    public String toString() {
        return "SongsSortEvent{}";
    }
}
