/*
 * Event with no fields; its type is the only signal, and toString returns a constant label.
 */
package com.elrinix.planningcenteronline.plans.times.events;

public class InitiatePlanTimeDeleteEvent {

    @Override
    public String toString() {
        return "InitiatePlanTimeDeleteEvent{" +
                '}';
    }
}
