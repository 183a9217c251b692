/*
 * Bundles the ids and display text the plan screen needs to hand a plan to the music stand app.
 * All fields are final and set only by the constructor.
 */
package com.elrinix.planningcenteronline.plans.events;

/**
 * Asks the plan screen to open this plan in the companion music stand app.
 */
public class PlanPlanForMusicStandSelectedEvent
{
    public final int organizationId;
    public final int organizationAccountCenterId;
    public final int serviceTypeId;
    public final int planId;
    /**
     * Dates are carried as ready-made text, not as date values.
     */
    public final String planDates;
    public final String serviceTypeName;

    /**
     * Parameters follow the field order; the four leading ints can be swapped without a compile
     * error.
     */
    public PlanPlanForMusicStandSelectedEvent(int organizationId, int organizationAccountCenterId, int serviceTypeId,
                                              int planId, String planDates, String serviceTypeName) {
        this.organizationId = organizationId;
        this.organizationAccountCenterId = organizationAccountCenterId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planDates = planDates;
        this.serviceTypeName = serviceTypeName;
    }
}
