/*
 * Event with no fields; toString yields only the class name and empty braces.
 */
package com.elrinix.planningcenteronline.plans.people.events;

public class PlanPersonEditingCompleteEvent {

    @Override
    public String toString() {
        return "PlanPersonEditingCompleteEvent{" +
                '}';
    }
}
