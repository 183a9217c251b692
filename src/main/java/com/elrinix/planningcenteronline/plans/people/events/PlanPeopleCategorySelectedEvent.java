/*
 * Holds what a tapped team row knows about its plan: the ids, the team's name and whether the plan
 * spans several times or days, all in final fields set once in the constructor.
 */
package com.elrinix.planningcenteronline.plans.people.events;

/**
 * A team was tapped in the plan's team list.
 */
public class PlanPeopleCategorySelectedEvent {

    public final int serviceTypeId;
    public final int planId;
    public final int categoryId;
    public final String categoryName;
    public final boolean isMultiTime;
    public final boolean isMultiDay;

    /**
     * The constructor takes isMultiTime before isMultiDay, the reverse of SchedulePeopleEvent, so
     * passing both flags between the two classes needs care to keep each flag in its own place.
     */
    public PlanPeopleCategorySelectedEvent(int serviceTypeId, int planId, int categoryId, String categoryName,
                                           boolean isMultiTime, boolean isMultiDay) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.isMultiTime = isMultiTime;
        this.isMultiDay = isMultiDay;
    }

    @Override
    public String toString() {
        return "PlanPeopleCategorySelectedEvent{" +
                "serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", isMultiTime=" + isMultiTime +
                ", isMultiDay=" + isMultiDay +
                '}';
    }
}
