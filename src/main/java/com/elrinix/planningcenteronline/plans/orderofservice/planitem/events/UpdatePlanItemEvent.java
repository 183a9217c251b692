package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

import com.elrinix.pco.models.plans.PlanItem;

/**
 * The plan item being edited changed; hosts pass it on (e.g. to update their title).
 */
public class UpdatePlanItemEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final PlanItem planItem;

    public UpdatePlanItemEvent(int organizationId, int serviceTypeId, PlanItem planItem) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planItem = planItem;
    }
}
