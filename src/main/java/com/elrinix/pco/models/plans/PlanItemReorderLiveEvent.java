/*
 * Carries a live event reporting that a plan's items were reordered, keyed by a String id and
 * naming the service type and plan it touches.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemReorderLiveEvent extends BaseModel {

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;

    public String getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getType() {
        return type;
    }

    /**
     * Always true, matching the String id this class keeps.
     */
    public boolean isIdAString() {
        return true;
    }

    /**
     * Passes the String id to BaseModel and keeps a local copy for getId.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Left empty; the event links to its plan through planId instead.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemReorderLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
