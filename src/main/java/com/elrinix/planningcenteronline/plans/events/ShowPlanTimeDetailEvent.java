package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.plans.PlanTime;

/**
 * Asks the plan screen to show one plan time, in the detail pane or in its own activity.
 * inEditMode is false for a new time; serviceTimesDisabled hides the "service" time type.
 */
public class ShowPlanTimeDetailEvent
{
    public final int serviceTypeId;
    public final int planId;
    public final PlanTime planTime;
    public final boolean inEditMode;
    public final boolean serviceTimesDisabled;

    public ShowPlanTimeDetailEvent(int serviceTypeId, int planId, PlanTime planTime, boolean inEditMode, boolean serviceTimesDisabled) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planTime = planTime;
        this.inEditMode = inEditMode;
        this.serviceTimesDisabled = serviceTimesDisabled;
    }
}
