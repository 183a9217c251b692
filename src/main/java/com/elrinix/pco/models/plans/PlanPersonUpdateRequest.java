package com.elrinix.pco.models.plans;

import bd.c_2;

/**
 * Wraps one plan person update under the "plan_person" annotation. planPerson is null until it is
 * set.
 */
public class PlanPersonUpdateRequest {

    @c_2(value = "plan_person")
    private PlanPersonUpdateRequestPlanPerson planPerson;

    public PlanPersonUpdateRequestPlanPerson getPlanPerson() {
        return planPerson;
    }

    public void setPlanPerson(PlanPersonUpdateRequestPlanPerson planPerson) {
        this.planPerson = planPerson;
    }

    @Override
    public String toString() {
        return "PlanPersonUpdateRequest [planPerson=" + planPerson + "]";
    }
}
