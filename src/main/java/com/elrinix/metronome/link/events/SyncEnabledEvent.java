/*
 * Marker event with no fields, so the event type alone is the signal; toString prints an empty
 * body.
 */
package com.elrinix.metronome.link.events;

public class SyncEnabledEvent {

    @Override
    public String toString() {
        return "LinkEnabledEvent{" +
                '}';
    }
}
