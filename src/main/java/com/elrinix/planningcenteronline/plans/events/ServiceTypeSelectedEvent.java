package com.elrinix.planningcenteronline.plans.events;

/**
 * A service type was picked from a folder list; parentId is the folder it sits in.
 */
public class ServiceTypeSelectedEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final String serviceTypeName;
    public final int parentId;

    public ServiceTypeSelectedEvent(int organizationId, int serviceTypeId, String serviceTypeName, int parentId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.serviceTypeName = serviceTypeName;
        this.parentId = parentId;
    }
}
