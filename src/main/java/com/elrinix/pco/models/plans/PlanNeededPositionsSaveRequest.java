/*
 * Gson-mapped request body for saving a plan's needed positions, bundling a quantity-only plan
 * position with the plan id and the position and category names.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class PlanNeededPositionsSaveRequest {

    /**
     * Serialized as a nested object under "plan_position".
     */
    @SerializedName("plan_position")
    private PlanPositionWithQuantityOnly planPosition;

    @SerializedName("plan_id")
    private int planId;

    /**
     * Field names differ from the JSON keys: positionName goes out as "position" and categoryName
     * as "category".
     */
    @SerializedName("position")
    private String positionName;

    @SerializedName("category")
    private String categoryName;


    public String getCategoryName() {
        return categoryName;
    }

    public int getPlanId() {
        return planId;
    }

    public PlanPositionWithQuantityOnly getPlanPosition() {
        return planPosition;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanPosition(PlanPositionWithQuantityOnly planPosition) {
        this.planPosition = planPosition;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    @Override
    public String toString() {
        return "PlanNeededPositionsSaveRequest [planPosition="
                + planPosition + ", planId=" + planId + ", positionName="
                + positionName + ", categoryName=" + categoryName + "]";
    }


}
