/*
 * Fieldless event with a fixed toString, so every instance prints identically.
 */
package com.elrinix.planningcenteronline.songs.filtering.events;

public class DoneFilteringSongsEvent {

    public DoneFilteringSongsEvent() {}

    @Override
    public String toString() {
        return "DoneFilteringSongsEvent []";
    }

}
