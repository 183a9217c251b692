package com.elrinix.planningcenteronline.plans.times.events;

/**
 * The reminder chosen for one team of a plan time, as an index into the reminder choices.
 */
public class CategoryReminderSelectedEvent {

    public final int categoryId;
    public final int reminderIndex;

    public CategoryReminderSelectedEvent(int categoryId, int reminderIndex) {
        this.categoryId = categoryId;
        this.reminderIndex = reminderIndex;
    }

    @Override
    public String toString() {
        return "CategoryReminderSelectedEvent{" +
                "categoryId=" + categoryId +
                ", reminderIndex=" + reminderIndex +
                '}';
    }
}
