package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

/**
 * A new description was entered for the plan item.
 */
public class UpdatePlanItemDescriptionEvent {

    public final int planId;
    public final int planItemId;
    public final String description;

    public UpdatePlanItemDescriptionEvent(int planId, int planItemId, String description) {
        this.planId = planId;
        this.planItemId = planItemId;
        this.description = description;
    }
}
