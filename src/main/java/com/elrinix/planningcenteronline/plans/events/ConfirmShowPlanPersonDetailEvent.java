package com.elrinix.planningcenteronline.plans.events;

/**
 * The user agreed to leave the open detail and show this plan person instead.
 */
public class ConfirmShowPlanPersonDetailEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final int planPersonId;
    public final boolean isMultiDay;

    public ConfirmShowPlanPersonDetailEvent(int organizationId, int serviceTypeId, int planId, int planPersonId, boolean isMultiDay) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planPersonId = planPersonId;
        this.isMultiDay = isMultiDay;
    }
}
