package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.plans.PlanNote;

/**
 * Asks the plan screen to show one plan note, in the detail pane or in its own activity.
 * addMode is true for a new note that is not stored yet.
 */
public class ShowPlanNoteDetailEvent
{
    public final int serviceTypeId;
    public final int planId;
    public final PlanNote planNote;
    public final boolean addMode;

    public ShowPlanNoteDetailEvent(int serviceTypeId, int planId, PlanNote planNote, boolean addMode) {
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planNote = planNote;
        this.addMode = addMode;
    }
}
