/*
 * Event carrying a note's text as a public final string; toString quotes it, and a null text
 * prints as 'null'.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

public class PlanNoteContentSelectedEvent {

    public final String noteContent;

    public PlanNoteContentSelectedEvent(String noteContent) {
        this.noteContent = noteContent;
    }

    @Override
    public String toString() {
        return "PlanNoteContentSelectedEvent{" +
                "noteContent='" + noteContent + '\'' +
                '}';
    }

}
