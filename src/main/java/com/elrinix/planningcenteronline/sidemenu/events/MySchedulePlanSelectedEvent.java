package com.elrinix.planningcenteronline.sidemenu.events;

/**
 * A plan picked from "my schedule" (side menu or My Schedule tab); the main screen opens it,
 * switching to its organization's account first when needed.
 */
public class MySchedulePlanSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public MySchedulePlanSelectedEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "MySchedulePlanSelectedEvent{organizationId=" + organizationId
                + ", serviceTypeId=" + serviceTypeId + ", planId=" + planId + "}";
    }
}
