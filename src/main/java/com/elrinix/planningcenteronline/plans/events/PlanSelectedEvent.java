package com.elrinix.planningcenteronline.plans.events;

/**
 * A plan was picked from a list (my schedule or a service type's plans); the tab's parent opens it.
 */
public class PlanSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PlanSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }
}
