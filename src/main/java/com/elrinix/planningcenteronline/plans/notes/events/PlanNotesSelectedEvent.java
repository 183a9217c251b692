/*
 * Carries the three ids naming the plan whose notes should be shown, fixed at construction.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

/**
 * The plan's notes section was chosen.
 */
public class PlanNotesSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PlanNotesSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }

    @Override
    public String toString() {
        // Prints each id by name, for example PlanNotesSelectedEvent{organizationId=1,
        // serviceTypeId=2, planId=3}.
        return "PlanNotesSelectedEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
