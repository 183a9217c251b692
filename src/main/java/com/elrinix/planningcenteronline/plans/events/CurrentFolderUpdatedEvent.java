package com.elrinix.planningcenteronline.plans.events;

/**
 * The service type folder being listed changed; the host shows the folder parentId.
 */
public class CurrentFolderUpdatedEvent {

    public final int organizationId;
    public final int parentId;

    public CurrentFolderUpdatedEvent(int organizationId, int parentId) {
        this.organizationId = organizationId;
        this.parentId = parentId;
    }
}
