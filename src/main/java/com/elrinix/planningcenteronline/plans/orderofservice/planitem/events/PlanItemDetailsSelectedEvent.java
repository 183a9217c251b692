/*
 * Carries one chosen details string, set once at construction.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class PlanItemDetailsSelectedEvent {

    public final String details;

    public PlanItemDetailsSelectedEvent(String pid) {
        this.details = pid;
    }

    @Override
    public String toString() {
        // Example: "Intro" prints as PlanItemDetailsSelectedEvent [details=Intro].
        return "PlanItemDetailsSelectedEvent [details=" + details + "]";
    }
}
