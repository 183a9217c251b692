/*
 * Passes the tapped plan time along with its plan, service type and permission string, in final
 * fields set by the constructor.
 */
package com.elrinix.planningcenteronline.plans.times.events;

import com.elrinix.pco.models.plans.PlanTime;

/**
 * A plan time was tapped in the times list. permissions is the plan's permission string.
 */
public class PlanTimeSelectedEvent {

    public final int serviceTypeId;
    public final int planId;
    /**
     * The field keeps the same PlanTime reference the constructor received, so changes made to
     * that object elsewhere show through here.
     */
    public final PlanTime time;
    public final String permissions;

    public PlanTimeSelectedEvent(int serviceTypeId, int planId, PlanTime time, String permissions) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.time = time;
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        return "PlanTimeSelectedEvent{" +
                "serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", time=" + time +
                ", permissions='" + permissions + '\'' +
                '}';
    }
}
