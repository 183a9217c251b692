/*
 * Immutable event holding one int, bpmType, fixed at construction; toString prints that value
 * under the label type.
 */
package com.elrinix.planningcenteronline.songs.filtering.events;

public class SongsFilterBpmPropertySelectedEvent {

    public final int bpmType;

    public SongsFilterBpmPropertySelectedEvent(int bpmType) {
        this.bpmType = bpmType;
    }

    @Override
    public String toString() {
        return "SongsFilterBpmPropertySelectedEvent{" +
                "type=" + bpmType +
                '}';
    }


}
