package com.elrinix.planningcenteronline.plans.events;

/**
 * Back was pressed in a service type folder list; the host shows the folder parentId.
 */
public class ServiceTypesHeaderBackButtonClickedEvent {

    public final int organizationId;
    public final int parentId;

    public ServiceTypesHeaderBackButtonClickedEvent(int organizationId, int parentId) {
        this.organizationId = organizationId;
        this.parentId = parentId;
    }
}
