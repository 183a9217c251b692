/*
 * Carries one needed position of a team within a plan, from the organization down to the position,
 * plus how many of it are needed and which time it is for; all fields are final and set in the
 * constructor.
 */
package com.elrinix.planningcenteronline.plans.people.events;

/**
 * A needed position of a team was tapped. timeId is -1 unless the plan has several times.
 */
public class PlanPositionSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final int categoryId;
    public final int categoryPositionId;
    public final String planPositionName;
    public final int neededPositionsCount;
    public final int timeId;

    /**
     * Several int arguments sit side by side, so a swapped pair still compiles and only shows up
     * as wrong ids; keep them in the order of the fields.
     */
    public PlanPositionSelectedEvent(int organizationId, int serviceTypeId, int planId, int categoryId,
                                     int categoryPositionId, String planPositionName, int neededPositionsCount, int timeId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.categoryPositionId = categoryPositionId;
        this.planPositionName = planPositionName;
        this.neededPositionsCount = neededPositionsCount;
        this.timeId = timeId;
    }

    @Override
    public String toString() {
        // The position name is printed in quotes, so an empty name still shows as a pair of
        // quotes.
        return "PlanPositionSelectedEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", categoryId=" + categoryId +
                ", categoryPositionId=" + categoryPositionId +
                ", planPositionName='" + planPositionName + '\'' +
                ", neededPositionsCount=" + neededPositionsCount +
                ", timeId=" + timeId +
                '}';
    }
}
