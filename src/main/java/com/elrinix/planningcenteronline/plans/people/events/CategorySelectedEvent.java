/*
 * Immutable event that carries one PlanPersonCategory. The constructor stores the reference
 * unchanged, and toString shows it inside a bracketed label.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.organization.PlanPersonCategory;

public class CategorySelectedEvent {

    /**
     * Final public field, read directly by subscribers.
     */
    public final PlanPersonCategory planPersonCategory;

    public CategorySelectedEvent(PlanPersonCategory planPersonCategory) {
        this.planPersonCategory = planPersonCategory;
    }

    @Override
    public String toString() {
        return "CategorySelectedEvent [planPersonCategory=" + planPersonCategory + "]";
    }

}
