/*
 * Immutable event with the same six fields, in the same constructor order, as
 * ServiceTimeSelectedEvent. Only the class type tells subscribers which of the two was posted.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.plans.PlanTime;

public class CategoryServiceTimeSelectedEvent {

    public final int serviceTypeId;
    public final int planId;
    public final int categoryId;
    public final String categoryName;
    public final PlanTime planTime;
    public final boolean isMultiDay;

    /**
     * Three int ids come first in a row, so passing serviceTypeId, planId and categoryId in the
     * wrong order still compiles and goes unnoticed.
     */
    public CategoryServiceTimeSelectedEvent(int serviceTypeId, int planId, int categoryId, String categoryName, PlanTime planTime, boolean isMultiDay) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.planTime = planTime;
        this.isMultiDay = isMultiDay;
    }

    @Override
    public String toString() {
        return "CategoryMultiTimeTimeSelectedEvent [serviceTypeId=" + serviceTypeId + ", planId=" + planId + ", categoryId=" + categoryId + ", categoryName=" + categoryName + ", planTime=" + planTime + ", isMultiDay=" + isMultiDay + "]";
    }

}
