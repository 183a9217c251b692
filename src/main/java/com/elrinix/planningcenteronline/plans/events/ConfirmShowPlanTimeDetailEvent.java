package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.plans.PlanTime;

/**
 * The user agreed to leave the open detail and show this plan time instead.
 */
public class ConfirmShowPlanTimeDetailEvent {

    public final int serviceTypeId;
    public final int planId;
    public final PlanTime planTime;
    public final boolean inEditMode;
    public final boolean serviceTimesDisabled;

    public ConfirmShowPlanTimeDetailEvent(int serviceTypeId, int planId, PlanTime planTime, boolean inEditMode, boolean serviceTimesDisabled) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planTime = planTime;
        this.inEditMode = inEditMode;
        this.serviceTimesDisabled = serviceTimesDisabled;
    }
}
