/*
 * Event with no fields; posting it is the signal, and toString returns a fixed string.
 */
package com.elrinix.planningcenteronline.plans.people.events;

public class InitiatePlanPersonSaveEvent {

    @Override
    public String toString() {
        return "InitiatePlanPersonSaveEvent{" +
                '}';
    }

}
