/*
 * Immutable event carrying a single PlanTime reference, stored as passed and printed by toString.
 */
package com.elrinix.planningcenteronline.plans.people.events;

import com.elrinix.pco.models.plans.PlanTime;

public class CategoryTimeSelectedEvent {

    /**
     * Final reference; the PlanTime's own state can still change.
     */
    public final PlanTime planTime;

    public CategoryTimeSelectedEvent(PlanTime planTime) {
        this.planTime = planTime;
    }

    @Override
    public String toString() {
        return "CategoryTimeSelectedEvent [planTime=" + planTime + "]";
    }

}
