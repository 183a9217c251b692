package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

/**
 * A new length in seconds was picked for the plan item.
 */
public class UpdatePlanItemLengthEvent {

    public final int planId;
    public final int planItemId;
    public final int length;

    public UpdatePlanItemLengthEvent(int planId, int planItemId, int length) {
        this.planId = planId;
        this.planItemId = planItemId;
        this.length = length;
    }
}
