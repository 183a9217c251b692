package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.plans.PlanNote;

/**
 * The user agreed to leave the open detail and show this plan note instead.
 */
public class ConfirmShowPlanNoteDetailEvent {

    public final int serviceTypeId;
    public final int planId;
    public final PlanNote planNote;
    public final boolean addMode;

    public ConfirmShowPlanNoteDetailEvent(int serviceTypeId, int planId, PlanNote planNote, boolean addMode) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planNote = planNote;
        this.addMode = addMode;
    }
}
