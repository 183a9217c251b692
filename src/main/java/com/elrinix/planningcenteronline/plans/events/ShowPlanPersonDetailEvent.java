package com.elrinix.planningcenteronline.plans.events;

/**
 * Asks the plan screen to show one plan person, in the detail pane or in its own activity.
 */
public class ShowPlanPersonDetailEvent
{
    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final int planPersonId;
    public final boolean isMultiDay;

    public ShowPlanPersonDetailEvent(int organizationId, int serviceTypeId, int planId, int planPersonId, boolean isMultiDay) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planPersonId = planPersonId;
        this.isMultiDay = isMultiDay;
    }
}
