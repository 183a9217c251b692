/*
 * Payload-free event; toString returns a fixed label with empty braces.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

public class InitiatePlanNoteDeleteEvent {

    @Override
    public String toString() {
        return "InitiatePlanNoteDeleteEvent{}";
    }

}
