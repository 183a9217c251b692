package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

/**
 * A note category was picked for a new plan item note.
 */
public class PlanItemNoteCategorySelectedEvent {

    public final int categoryId;
    public final String categoryName;

    public PlanItemNoteCategorySelectedEvent(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
