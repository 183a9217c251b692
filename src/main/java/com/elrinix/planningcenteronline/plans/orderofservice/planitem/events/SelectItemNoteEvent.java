package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

import com.elrinix.pco.models.plans.PlanItemNote;

/**
 * A plan item note was tapped; it opens in the note editor.
 */
public class SelectItemNoteEvent {

    public final int organizationId;
    public final int serviceTypeId;
    public final PlanItemNote note;

    public SelectItemNoteEvent(int organizationId, int serviceTypeId, PlanItemNote note) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.note = note;
    }
}
