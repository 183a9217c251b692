/*
 * Event carrying the chosen blockout repeat interval as a raw string; the final field is set once,
 * and toString quotes it for logs.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

public class BlockoutRepeatIntervalSelectedEvent {

    public final String value;

    public BlockoutRepeatIntervalSelectedEvent(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BlockoutRepeatIntervalSelectedEvent{" +
                "value='" + value + '\'' +
                '}';
    }
}
