/*
 * Event carrying the chosen blockout repeat-until value as a raw string; the final field is set
 * once, and toString quotes it for logs.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

public class BlockoutRepeatUntilSelectedEvent {

    public final String value;

    public BlockoutRepeatUntilSelectedEvent(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BlockoutRepeatUntilSelectedEvent{" +
                "value='" + value + '\'' +
                '}';
    }
}
