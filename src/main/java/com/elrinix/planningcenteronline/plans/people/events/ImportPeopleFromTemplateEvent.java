/*
 * Carries the three ids needed to import people from a plan template into one plan; the fields are
 * final and set only by the constructor, so an instance cannot change once built.
 */
package com.elrinix.planningcenteronline.plans.people.events;

/**
 * Asks the plan screen to import people into this plan from a plan template.
 */
public class ImportPeopleFromTemplateEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public ImportPeopleFromTemplateEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }

    @Override
    public String toString() {
        // Lists all three ids by name.
        return "ImportPeopleFromTemplateEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
