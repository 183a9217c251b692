/*
 * Carries one chosen length as an int, set once at construction; no range is enforced.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class PlanItemLengthSelectedEvent {

    public final int length;

    public PlanItemLengthSelectedEvent(int l) {
        this.length = l;
    }

    @Override
    public String toString() {
        // Example: a length of 300 prints as PlanItemLengthSelectedEvent{length=300}.
        return "PlanItemLengthSelectedEvent{" +
                "length=" + length +
                "}";
    }
}
