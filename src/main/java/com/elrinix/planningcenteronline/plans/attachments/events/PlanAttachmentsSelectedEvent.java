/*
 * Carries the organization, service type and plan ids that identify whose files to show. All
 * fields are final, so the event can't change once built.
 */
package com.elrinix.planningcenteronline.plans.attachments.events;

/**
 * The plan's files section was chosen.
 */
public class PlanAttachmentsSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PlanAttachmentsSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }

    @Override
    public String toString() {
        // Names every id, for example PlanAttachmentsSelectedEvent{organizationId=1,
        // serviceTypeId=2, planId=3}.
        return "PlanAttachmentsSelectedEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
