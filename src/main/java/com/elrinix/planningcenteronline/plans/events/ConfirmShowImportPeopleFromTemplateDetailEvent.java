package com.elrinix.planningcenteronline.plans.events;

/**
 * The user agreed to leave the open detail and show the import from template screen instead.
 */
public class ConfirmShowImportPeopleFromTemplateDetailEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public ConfirmShowImportPeopleFromTemplateDetailEvent(int organizationId, int serviceTypeId, int planId) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }
}
