/*
 * Field-free event; posting an instance is the whole message, and toString returns a fixed label.
 */
package com.elrinix.planningcenteronline.plans.people.events;

public class DeletePlanPersonConfirmationEvent {

    public DeletePlanPersonConfirmationEvent() {
    }

    @Override
    public String toString() {
        return "DeletePlanPersonConfirmationEvent []";
    }

}
