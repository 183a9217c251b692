package com.elrinix.planningcenteronline.plans.people.events;

/**
 * The plan's teams section was chosen. pendingRefresh is handed on to the teams screen as its
 * pending team message flag.
 */
public class PlanPeopleSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final boolean pendingRefresh;

    public PlanPeopleSelectedEvent(int organizationId, int serviceTypeId, int planId, boolean pendingRefresh) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.pendingRefresh = pendingRefresh;
    }

    @Override
    public String toString() {
        return "PlanPeopleSelectedEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", pendingRefresh=" + pendingRefresh +
                '}';
    }
}
