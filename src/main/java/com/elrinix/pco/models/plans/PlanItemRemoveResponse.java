package com.elrinix.pco.models.plans;

import bd.JsonName;

/**
 * A plain holder, not Parcelable. Either id reads 0 when it was never set.
 */
public class PlanItemRemoveResponse {

    @JsonName("id")
    private int id;

    @JsonName("plan_id")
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
