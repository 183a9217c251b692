/*
 * Gson-mapped reply to removing a plan item, carrying the removed item's id and its plan's id from
 * the "id" and "plan_id" keys.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class PlanItemRemoveResponse {

    @SerializedName("id")
    private int id;

    @SerializedName("plan_id")
    private int planId;


    public int getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "PlanItemRemoveResponse [id=" + id + ", planId=" + planId + "]";
    }


}
