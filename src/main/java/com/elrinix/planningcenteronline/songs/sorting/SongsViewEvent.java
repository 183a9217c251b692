package com.elrinix.planningcenteronline.songs.sorting;

/**
 * Posted when the view flag changes, so listeners can refresh the list display.
 */
public class SongsViewEvent {

    public SongsViewEvent() {}

    @Override
    public String toString() {
        return "SongsViewEvent{}";
    }

}
