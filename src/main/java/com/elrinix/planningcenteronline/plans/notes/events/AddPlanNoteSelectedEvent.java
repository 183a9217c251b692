/*
 * Payload-free event whose toString returns a fixed bracketed label.
 */
package com.elrinix.planningcenteronline.plans.notes.events;

public class AddPlanNoteSelectedEvent {

    @Override
    public String toString() {
        return "AddPlanNoteSelectedEvent []";
    }

}
