package com.elrinix.planningcenteronline.plans.times.events;

import com.elrinix.pco.models.plans.PlanTime;

/**
 * Adding a plan time was chosen. time is the first service time of the plan, or null; the new time
 * starts from it.
 */
public class AddPlanTimeSelectedEvent {

    public final int serviceTypeId;
    public final int planId;
    public final PlanTime time;
    public final String permissions;

    public AddPlanTimeSelectedEvent(int serviceTypeId, int planId, PlanTime time, String permissions) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.time = time;
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        return "AddPlanTimeSelectedEvent{" +
                "serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", time=" + time +
                ", permissions='" + permissions + '\'' +
                '}';
    }
}
