/*
 * Mutable holder that pairs a category position with a plan position and records whether saving
 * succeeded. It has no base class or Parcel support. toString prints all three fields, using the
 * positions' own toString.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.organization.CategoryPosition;

public class NeededPlanPositionToSave {

    private CategoryPosition categoryPosition;
    private PlanPosition planPosition;
    /**
     * False until setSaveSuccessful(true) is called, so an unsaved holder reads as not successful.
     */
    private boolean saveSuccessful;

    public CategoryPosition getCategoryPosition() {
        return categoryPosition;
    }

    public PlanPosition getPlanPosition() {
        return planPosition;
    }

    public boolean isSaveSuccessful() {
        return saveSuccessful;
    }

    public void setCategoryPosition(CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public void setPlanPosition(PlanPosition planPosition) {
        this.planPosition = planPosition;
    }

    public void setSaveSuccessful(boolean saveSuccessful) {
        this.saveSuccessful = saveSuccessful;
    }

    @Override
    public String toString() {
        return "NeededPlanPositionToSave{" +
                "categoryPosition=" + categoryPosition +
                ", planPosition=" + planPosition +
                ", saveSuccessful=" + saveSuccessful +
                '}';
    }
}
