/*
 * Immutable event holding the service type, plan, category id and name, a PlanTime and a multi-day
 * flag. It mirrors CategoryServiceTimeSelectedEvent field for field, and only the type differs for
 * subscribers.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.plans.PlanTime;

public class ServiceTimeSelectedEvent {

    public final int serviceTypeId;
    public final int planId;
    public final int categoryId;
    public final String categoryName;
    public final PlanTime planTime;
    public final boolean isMultiDay;

    /**
     * serviceTypeId, planId and categoryId are consecutive ints, so argument order must be checked
     * by hand.
     */
    public ServiceTimeSelectedEvent(int serviceTypeId, int planId, int categoryId, String categoryName, PlanTime planTime, boolean isMultiDay) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.planTime = planTime;
        this.isMultiDay = isMultiDay;
    }

    @Override
    public String toString() {
        return "ServiceTimeSelectedEvent [serviceTypeId=" + serviceTypeId + ", planId=" + planId + ", categoryId=" + categoryId + ", categoryName=" + categoryName + ", planTime=" + planTime + ", isMultiDay=" + isMultiDay + "]";
    }

}
