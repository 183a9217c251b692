/*
 * Carries the organization, service type and plan ids for opening a plan's times section, in final
 * fields set once in the constructor.
 */
package com.elrinix.planningcenteronline.plans.times.events;

/**
 * The plan's times section was chosen.
 */
public class PlanTimesSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    /**
     * The three ints are taken in field order, and swapped arguments still compile.
     */
    public PlanTimesSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "PlanTimesSelectedEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
