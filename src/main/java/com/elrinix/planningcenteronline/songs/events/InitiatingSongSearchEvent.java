/*
 * Empty class with only a no-argument constructor and no toString override.
 */
package com.elrinix.planningcenteronline.songs.events;

public class InitiatingSongSearchEvent {

    public InitiatingSongSearchEvent() {
    }

}
