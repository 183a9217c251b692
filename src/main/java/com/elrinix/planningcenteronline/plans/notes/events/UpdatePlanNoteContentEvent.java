/*
 * Carries a plan id, a note id and the note's new text from the editor to its receiver; all values
 * are final.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

/**
 * New text for one plan note, sent by the note content editor dialog.
 */
public class UpdatePlanNoteContentEvent {

    public final int planId;
    public final int planNoteId;
    public final String noteContent;

    public UpdatePlanNoteContentEvent(int planId, int planNoteId, String noteContent) {
        this.planId = planId;
        this.planNoteId = planNoteId;
        this.noteContent = noteContent;
    }

    @Override
    public String toString() {
        // Prints the full note text inside quotes, so long notes give long strings, and a null
        // text appears as noteContent='null'.
        return "UpdatePlanNoteContentEvent{" +
                "planId=" + planId +
                ", planNoteId=" + planNoteId +
                ", noteContent='" + noteContent + '\'' +
                '}';
    }
}
