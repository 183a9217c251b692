package com.elrinix.planningcenteronline.plans.events;

/**
 * Asks the plan header to save a new title for the plan.
 */
public class SavePlanTitleEvent {

    public final int serviceTypeId;
    public final int planId;
    public final String planTitle;

    public SavePlanTitleEvent(int serviceTypeId, int planId, String planTitle) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planTitle = planTitle;
    }
}
