/*
 * Wraps the selected plan item in one event object; toString prints the item inside braces.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.events;

import com.elrinix.pco.models.plans.PlanItem;

public class PlanItemSelectedEvent {

    public final PlanItem planItem;

    public PlanItemSelectedEvent(PlanItem planItem) {
        this.planItem = planItem;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlanItemSelectedEvent{");
        sb.append("planItem=").append(planItem);
        sb.append('}');
        return sb.toString();
    }
}
