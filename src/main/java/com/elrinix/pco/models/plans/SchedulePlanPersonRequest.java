/*
 * Wraps one SchedulePlanPerson under the "plan_person" key, so Gson produces an object whose only
 * member holds the person's fields nested inside.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class SchedulePlanPersonRequest {

    @SerializedName("plan_person")
    private SchedulePlanPerson planPerson;

    public SchedulePlanPerson getPlanPerson() {
        return planPerson;
    }

    public void setPlanPerson(SchedulePlanPerson planPerson) {
        this.planPerson = planPerson;
    }

    @Override
    public String toString() {
        return "SchedulePlanPersonRequest [planPerson=" + planPerson + "]";
    }
}
