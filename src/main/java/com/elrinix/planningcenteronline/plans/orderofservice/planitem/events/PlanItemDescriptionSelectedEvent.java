/*
 * Carries one chosen description string, fixed at construction in a public final field.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class PlanItemDescriptionSelectedEvent {
    
    public final String planItemDescription;

    public PlanItemDescriptionSelectedEvent(String pid) {
        // No null or empty check is made, so receivers see exactly the string that was passed.
        this.planItemDescription = pid;
    }

    @Override
    public String toString() {
        return "PlanItemDescriptionSelectedEvent [planItemDescription=" + planItemDescription + "]";
    }
}
