package com.elrinix.planningcenteronline.plans.orderofservice.events;

/**
 * The order of service section of a plan was selected.
 */
public class PlanOrderOfServiceSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PlanOrderOfServiceSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }
}
