package com.elrinix.planningcenteronline.people.events;

/**
 * A plan chosen from a person's schedule, identified by its organization, service type and plan
 * ids.
 */
public class PersonSchedulePlanSelectedEvent {
    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PersonSchedulePlanSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "PersonSchedulePlanSelectedEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
