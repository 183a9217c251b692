package com.elrinix.planningcenteronline.plans.events;

/**
 * Asks AddPlanActivity to create count plans of the service type from baseDate (yyyy-MM-dd),
 * copying the template plan when templatePlanId is set.
 */
public class SaveNewPlanEvent {

    public final int serviceTypeId;
    public final String baseDate;
    public final int count;
    public final int templatePlanId;

    public SaveNewPlanEvent(int serviceTypeId, String baseDate, int count, int templatePlanId) {
        this.serviceTypeId = serviceTypeId;
        this.baseDate = baseDate;
        this.count = count;
        this.templatePlanId = templatePlanId;
    }
}
