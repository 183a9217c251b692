/*
 * Pairs a PlanTime with a separate included flag, so the selection popup can mark or unmark rows
 * without writing to the PlanTime itself. Both fields are public and mutable.
 */
package com.elrinix.planningcenteronline.plans.people.planperson;

import com.elrinix.pco.models.plans.PlanTime;

public class PlanTimeContainer {
    public PlanTime planTime;
    public boolean included;

    public PlanTime getPlanTime() {
        return planTime;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setPlanTime(PlanTime planTime) {
        this.planTime = planTime;
    }

    @Override
    public String toString() {
        return "PlanTimeContainer{" +
                "planTime=" + planTime +
                ", included=" + included +
                '}';
    }
}
