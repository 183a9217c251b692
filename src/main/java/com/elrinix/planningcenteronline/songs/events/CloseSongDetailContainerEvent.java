/*
 * Event object with no fields. toString always returns the same fixed text with empty braces.
 */
package com.elrinix.planningcenteronline.songs.events;

public class CloseSongDetailContainerEvent {

    public CloseSongDetailContainerEvent() {
    }

    @Override
    public String toString() {
        return "CloseSongDetailContainerEvent{}";
    }

}
