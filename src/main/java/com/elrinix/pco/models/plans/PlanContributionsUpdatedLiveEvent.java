/*
 * A BaseModel record naming a plan whose contributions were updated. It carries a string id, a
 * type, and integer service type and plan ids that stay 0 until set. Unlike its neighbours it is
 * not Parcelable. setId passes the id to BaseModel and also keeps its own copy for getId.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanContributionsUpdatedLiveEvent extends BaseModel {

    private String type;

    private String id;

    private int serviceTypeId;

    private int planId;

    public PlanContributionsUpdatedLiveEvent() {

    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * No parent is kept; the argument is dropped.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public String toString() {
        return "PlanContributionsUpdatedLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
