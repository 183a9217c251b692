package com.elrinix.planningcenteronline.plans.notes.events;

/**
 * A note category was picked in the category popup of the note editor.
 */
public class PlanNoteCategorySelectedEvent {

    public final int categoryId;
    public final String categoryName;

    public PlanNoteCategorySelectedEvent(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @Override
    public String toString() {
        return "PlanNoteCategorySelectedEvent{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }
}
