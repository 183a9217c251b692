package com.elrinix.planningcenteronline.plans.events;

/**
 * Add plan was chosen on a service type's plan list; the Plans tab opens AddPlanActivity for the
 * service type.
 */
public class AddPlanSelectedEvent {

    public final int serviceTypeId;
    public final String serviceTypeFrequency;

    public AddPlanSelectedEvent(int serviceTypeId, String serviceTypeFrequency) {
        this.serviceTypeId = serviceTypeId;
        this.serviceTypeFrequency = serviceTypeFrequency;
    }
}
