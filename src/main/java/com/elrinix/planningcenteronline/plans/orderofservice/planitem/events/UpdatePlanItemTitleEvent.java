package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

/**
 * A new title was entered for the plan item.
 */
public class UpdatePlanItemTitleEvent {

    public final int planId;
    public final int planItemId;
    public final String title;

    public UpdatePlanItemTitleEvent(int planId, int planItemId, String title) {
        this.planId = planId;
        this.planItemId = planItemId;
        this.title = title;
    }
}
