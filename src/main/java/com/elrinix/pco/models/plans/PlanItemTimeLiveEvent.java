/*
 * Carries a live event about a plan item time, keyed by a String id and naming the service type,
 * plan, item and item time it touches.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemTimeLiveEvent extends BaseModel {

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int itemId;
    private int itemTimeId;

    public String getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemTimeId() {
        return itemTimeId;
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

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemTimeId(int itemTimeId) {
        this.itemTimeId = itemTimeId;
    }

    /**
     * Left empty; the event refers to its plan and item through planId and itemId.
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
        return "PlanItemTimeLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", itemId=" + itemId +
                ", itemTimeId=" + itemTimeId +
                '}';
    }

}
