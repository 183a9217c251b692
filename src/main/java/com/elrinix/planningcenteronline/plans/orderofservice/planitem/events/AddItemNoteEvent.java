/*
 * Carries a plan item id and a note id as read-only public fields.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class AddItemNoteEvent {

    public final int planItemId;
    public final int noteId;

    public AddItemNoteEvent(int pid, int nid) {
        this.planItemId = pid;
        this.noteId = nid;
    }
}
