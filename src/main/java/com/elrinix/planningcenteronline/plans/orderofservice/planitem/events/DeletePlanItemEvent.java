/*
 * Names the plan item to delete by its id, which is fixed at construction.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class DeletePlanItemEvent {

    public final int planItemId;

    public DeletePlanItemEvent(int piid) {
        this.planItemId = piid;
    }

    @Override
    public String toString() {
        // Example: id 42 prints as DeletePlanItemEvent [planItemId=42].
        return "DeletePlanItemEvent [planItemId=" + planItemId + "]";
    }
}
