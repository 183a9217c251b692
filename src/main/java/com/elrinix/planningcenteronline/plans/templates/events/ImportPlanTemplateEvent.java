package com.elrinix.planningcenteronline.plans.templates.events;

/**
 * Import from the chosen plan template into the plan, copying the parts whose flags are set.
 */
public class ImportPlanTemplateEvent {

    public final int serviceTypeId;
    public final int planId;
    public final int templateId;
    public final boolean copyPeople;
    public final boolean copyItems;
    public final boolean copyNotes;

    public ImportPlanTemplateEvent(int serviceTypeId, int planId, int templateId, boolean copyPeople, boolean copyItems, boolean copyNotes) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.templateId = templateId;
        this.copyPeople = copyPeople;
        this.copyItems = copyItems;
        this.copyNotes = copyNotes;
    }
}
