package com.elrinix.planningcenteronline.plans.times.events;

import java.util.List;

/**
 * The regular service times chosen for one team of a plan time. changed is true when the choice
 * differs from the times the picker was opened with.
 */
public class CategoryRegularServiceTimeSelectedEvent {

    public final int categoryId;
    public final List<Integer> regularServiceTimeIds;
    public final boolean changed;

    public CategoryRegularServiceTimeSelectedEvent(int categoryId, List<Integer> regularServiceTimeIds, boolean changed) {
        this.categoryId = categoryId;
        this.regularServiceTimeIds = regularServiceTimeIds;
        this.changed = changed;
    }

    @Override
    public String toString() {
        return "CategoryRegularServiceTimeSelectedEvent{" +
                "categoryId=" + categoryId +
                ", regularServiceTimeIds=" + regularServiceTimeIds +
                ", changed=" + changed +
                '}';
    }
}
