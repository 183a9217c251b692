/*
 * Bundles what a scheduling flow needs about where it began: the plan's ids, the team, the screen
 * code and the plan's multi-day and multi-time flags, in final fields set only by the constructor.
 */
package com.elrinix.planningcenteronline.plans.people.events;

/**
 * Starts scheduling people on a plan. initiatedFromCode says where it started: 0 from the plan
 * people screen, 1 from a team, 2 from a team's positions. timeId is -1 when no time is chosen.
 */
public class SchedulePeopleEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final int categoryId;
    public final String categoryName;
    /**
     * Only the codes 0, 1 and 2 are described; the constructor does not check the value, so any
     * other int passes through unchanged.
     */
    public final int initiatedFromCode;
    public final boolean isMultiDay;
    public final boolean isMultiTime;
    public final int timeId;

    /**
     * isMultiDay comes before isMultiTime here, the reverse of PlanPeopleCategorySelectedEvent, so
     * copying the two flags between these events must swap their positions.
     */
    public SchedulePeopleEvent(int organizationId, int serviceTypeId, int planId, int categoryId, String categoryName,
                               int initiatedFromCode, boolean isMultiDay, boolean isMultiTime, int timeId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.initiatedFromCode = initiatedFromCode;
        this.isMultiDay = isMultiDay;
        this.isMultiTime = isMultiTime;
        this.timeId = timeId;
    }

    @Override
    public String toString() {
        return "SchedulePeopleEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", initiatedFromCode=" + initiatedFromCode +
                ", isMultiDay=" + isMultiDay +
                ", isMultiTime=" + isMultiTime +
                ", timeId=" + timeId +
                '}';
    }
}
