/*
 * Carries one chosen title string, set once at construction.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class PlanItemTitleSelectedEvent {

    public final String planItemTitle;

    public PlanItemTitleSelectedEvent(String pit) {
        this.planItemTitle = pit;
    }

    @Override
    public String toString() {
        // The title is wrapped in single quotes, so "Welcome" prints as planItemTitle='Welcome'
        // and null prints as planItemTitle='null'.
        return "PlanItemTitleSelectedEvent{" +
                "planItemTitle='" + planItemTitle + '\'' +
                '}';
    }
}
