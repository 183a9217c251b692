/*
 * Marker event with no fields; its type alone tells a receiver what happened.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class DeletePlanItemConfirmationEvent {
    @Override
    public String toString() {
        return "DeletePlanTimeConfirmationEvent []";
    }
}
