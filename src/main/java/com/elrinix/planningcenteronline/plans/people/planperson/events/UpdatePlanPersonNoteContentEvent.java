/*
 * Holds a plan person's new notes together with the plan they belong to, in final fields set once
 * by the constructor.
 */
package com.elrinix.planningcenteronline.plans.people.planperson.events;

/**
 * New notes text for one plan person, sent by the notes editor dialog.
 */
public class UpdatePlanPersonNoteContentEvent {

    public final int planId;
    public final int planPersonId;
    /**
     * Stored as given, with no trimming or null check; toString quotes it, so a null prints as
     * 'null'.
     */
    public final String notes;

    public UpdatePlanPersonNoteContentEvent(int planId, int planPersonId, String notes) {
        this.planId = planId;
        this.planPersonId = planPersonId;
        this.notes = notes;
    }

    @Override
    public String toString() {
        return "UpdatePlanPersonNoteContentEvent{" +
                "planId=" + planId +
                ", planPersonId=" + planPersonId +
                ", notes='" + notes + '\'' +
                '}';
    }
}
