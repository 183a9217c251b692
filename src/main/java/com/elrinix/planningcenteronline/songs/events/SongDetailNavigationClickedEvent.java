/*
 * Object with no state. toString returns a fixed string with empty braces.
 */
package com.elrinix.planningcenteronline.songs.events;

public class SongDetailNavigationClickedEvent {

    public SongDetailNavigationClickedEvent() {
    }

    @Override
    public String toString() {
        return "SongDetailNavigationClickedEvent{}";
    }
}
