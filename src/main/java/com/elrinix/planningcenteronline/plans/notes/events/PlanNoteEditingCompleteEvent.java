/*
 * Event with no fields; unlike its sibling events it keeps Object's toString.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

public class PlanNoteEditingCompleteEvent {

    public PlanNoteEditingCompleteEvent() {
    }

}
