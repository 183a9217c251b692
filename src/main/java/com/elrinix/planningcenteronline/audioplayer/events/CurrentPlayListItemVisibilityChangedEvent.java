/*
 * Field-less event signalled by type alone; toString returns fixed text with empty braces.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

public class CurrentPlayListItemVisibilityChangedEvent {
    @Override
    public String toString() {
        return "CurrentPlayListItemVisibilityChangedEvent{" +
                '}';
    }
}
