/*
 * Holds a plan item id, the id of its plan and a url, read from JSON through Gson's SerializedName
 * mapping.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class PlanItemFromUrlResponse {

    public int getPlanId() {
        return planId;
    }

    public int getPlanItemId() {
        return planItemId;
    }

    public String getUrl() {
        return url;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanItemId(int planItemId) {
        this.planItemId = planItemId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PlanItemFromUrlResponse [planItemId=" + planItemId + ", url=" + url + ", planId=" + planId +  "]";
    }


    /**
     * The JSON key id fills planItemId, so the item's id is exposed under that name and not as id.
     */
    @SerializedName("id")
    private int planItemId;
    @SerializedName("url")
    private String url;
    @SerializedName("plan_id")
    private int planId;
}
