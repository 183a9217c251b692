/*
 * Top-level body for a plan person update. Gson nests every PlanPersonUpdateRequestPlanPerson
 * field inside the JSON object under the key "plan_person".
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class PlanPersonUpdateRequest {

    @SerializedName(value = "plan_person")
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
