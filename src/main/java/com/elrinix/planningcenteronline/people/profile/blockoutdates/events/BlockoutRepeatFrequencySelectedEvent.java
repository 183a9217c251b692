/*
 * Event carrying the chosen blockout repeat frequency as a raw string; the final field is set
 * once, and toString quotes it for logs.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

public class BlockoutRepeatFrequencySelectedEvent {
    public final String value;

    public BlockoutRepeatFrequencySelectedEvent(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BlockoutRepeatFrequencySelectedEvent{" +
                "value='" + value + '\'' +
                '}';
    }
}
