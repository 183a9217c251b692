package com.elrinix.planningcenteronline.plans.events;

/**
 * A service type folder was picked from a folder list; its contents are shown next.
 */
public class ServiceTypeGroupSelectedEvent {

    public final int organizationId;
    public final int serviceTypeGroupId;

    public ServiceTypeGroupSelectedEvent(int organizationId, int serviceTypeGroupId) {
        this.organizationId = organizationId;
        this.serviceTypeGroupId = serviceTypeGroupId;
    }
}
