/*
 * Event carrying the chosen blockout repeat period as a raw string; the final field is set once,
 * and toString quotes it for logs.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

public class BlockoutRepeatPeriodSelectedEvent {

    public final String value;

    public BlockoutRepeatPeriodSelectedEvent(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BlockoutRepeatPeriodSelectedEvent{" +
                "value='" + value + '\'' +
                '}';
    }
}
