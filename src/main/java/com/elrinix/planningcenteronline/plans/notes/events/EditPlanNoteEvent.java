/*
 * Immutable event carrying one PlanNote in a public final field; toString embeds the note's own
 * toString output in brackets.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

import com.elrinix.pco.models.plans.PlanNote;

public class EditPlanNoteEvent {

    public final PlanNote planNote;

    public EditPlanNoteEvent(PlanNote planNote) {
        this.planNote = planNote;
    }

    @Override
    public String toString() {
        return "EditPlanNoteEvent [" +
                "planNote=" + planNote +
                ']';
    }
}
