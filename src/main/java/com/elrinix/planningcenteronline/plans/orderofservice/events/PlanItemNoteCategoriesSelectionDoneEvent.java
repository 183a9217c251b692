/*
 * Carries the plan item note categories chosen when a selection finishes, in one public final
 * field, with a toString that prints the list.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.events;

import com.elrinix.pco.models.organization.PlanItemNoteCategory;

import java.util.List;

public class PlanItemNoteCategoriesSelectionDoneEvent {
    public final List<PlanItemNoteCategory> selectedPlanItemNoteCategories;

    public PlanItemNoteCategoriesSelectionDoneEvent(List<PlanItemNoteCategory> selectedPlanItemNoteCategories) {
        // The caller's list reference is stored as given, so later changes the sender makes to
        // that list show through the event.
        this.selectedPlanItemNoteCategories = selectedPlanItemNoteCategories;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PlanItemNoteCategoriesSelectionDoneEvent{");
        sb.append("selectedPlanItemNoteCategories=").append(selectedPlanItemNoteCategories);
        sb.append('}');
        return sb.toString();
    }
}
