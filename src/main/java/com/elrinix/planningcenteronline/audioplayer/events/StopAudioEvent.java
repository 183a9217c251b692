/*
 * Field-less event signalled by type alone; toString returns constant text.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

public class StopAudioEvent {
    @Override
    public String toString() {
        return "StopAudioEvent{" +
                '}';
    }
}
