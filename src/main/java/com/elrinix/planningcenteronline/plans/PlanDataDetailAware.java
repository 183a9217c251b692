/*
 * Lets a caller ask whether a plan detail screen shows a given id and whether it holds unsaved
 * changes.
 */
package com.elrinix.planningcenteronline.plans;

public interface PlanDataDetailAware {
    boolean isDetailFor(int id);
    boolean hasUnsavedChanges();
}
