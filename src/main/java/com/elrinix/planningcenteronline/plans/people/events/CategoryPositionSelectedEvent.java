/*
 * Immutable event that carries one CategoryPosition. The constructor stores the reference as
 * given, null included, and toString prints it through the object's own toString.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.organization.CategoryPosition;

public class CategoryPositionSelectedEvent {

    /**
     * Public and final, so subscribers read it directly but cannot reassign it.
     */
    public final CategoryPosition categoryPosition;

    public CategoryPositionSelectedEvent(CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    @Override
    public String toString() {
        return "CategoryPositionSelectedEvent [categoryPosition=" + categoryPosition + "]";
    }

}
