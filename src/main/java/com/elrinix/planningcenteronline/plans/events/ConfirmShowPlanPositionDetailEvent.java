/*
 * Holds, in final fields, what is needed to open one needed position's detail. That covers the
 * organization, service type and plan ids, the category and category position ids, the position's
 * display name, how many are needed, and the plan time id.
 */
package com.elrinix.planningcenteronline.plans.events;

/**
 * The user agreed to leave the open detail and show this needed position instead.
 */
public class ConfirmShowPlanPositionDetailEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final int categoryId;
    public final int categoryPositionId;
    public final String planPositionName;
    public final int neededPositionsCount;
    public final int timeId;

    /**
     * Takes eight positional arguments, most of them int, so swapping two ids compiles but carries
     * the wrong ids.
     */
    public ConfirmShowPlanPositionDetailEvent(int organizationId, int serviceTypeId, int planId, int categoryId, int categoryPositionId, String planPositionName, int neededPositionsCount, int timeId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.categoryId = categoryId;
        this.categoryPositionId = categoryPositionId;
        this.planPositionName = planPositionName;
        this.neededPositionsCount = neededPositionsCount;
        this.timeId = timeId;
    }
}
