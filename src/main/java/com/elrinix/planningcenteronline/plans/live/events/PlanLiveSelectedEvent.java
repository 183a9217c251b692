package com.elrinix.planningcenteronline.plans.live.events;

/**
 * Posted when the user chooses to open Services Live for a plan.
 */
public class PlanLiveSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PlanLiveSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }
}
