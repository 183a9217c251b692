/*
 * Event record carrying a string id, a type, and the service type and plan ids it refers to.
 * Unlike the Parcelable models beside it, it has no Parcel support. isIdAString reports a string
 * id, setId updates both the base class and the local field, and setParent does nothing.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class AvailableSignupsLiveEvent extends BaseModel {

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

    @Override
    public String getType() {
        return type;
    }

    /**
     * Reports that the id is a String, matching the setId(String) override.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    /**
     * Stores the id in the base class and in the local field, so both copies agree.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        // noop
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "AvailableSignupsLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
