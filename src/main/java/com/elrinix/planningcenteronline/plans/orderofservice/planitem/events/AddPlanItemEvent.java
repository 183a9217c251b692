/*
 * Carries the organization, service type and plan ids plus the PlanItem to add, all fixed at
 * construction in public final fields.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

import com.elrinix.pco.models.plans.PlanItem;

public class AddPlanItemEvent {
    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final PlanItem planItem;

    public AddPlanItemEvent(int oid, int stid, int pid, PlanItem pi) {
        this.organizationId = oid;
        this.serviceTypeId = stid;
        this.planId = pid;
        this.planItem = pi;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; planItem appears through its own toString, or as
        // null.
        return "AddPlanItemEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", planItem=" + planItem +
                "}";
    }
}
