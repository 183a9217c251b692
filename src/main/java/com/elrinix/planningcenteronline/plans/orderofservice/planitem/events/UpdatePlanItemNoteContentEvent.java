package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

/**
 * New content for the plan item's note of one category; an empty note deletes it.
 */
public class UpdatePlanItemNoteContentEvent {

    public final int planId;
    public final int planItemId;
    public final int categoryId;
    public final String categoryName;
    public final String note;

    public UpdatePlanItemNoteContentEvent(int planId, int planItemId, int categoryId, String categoryName, String note) {
        this.planId = planId;
        this.planItemId = planItemId;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.note = note;
    }
}
