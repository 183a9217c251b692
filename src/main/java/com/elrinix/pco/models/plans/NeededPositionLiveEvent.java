/*
 * Event record about one needed position: its string id, a type, and the service type, plan and
 * needed-position ids it refers to. The two constants are type names that getType can be compared
 * with, to tell a quantity event from a destroy event. There is no Parcel support, and setParent
 * does nothing.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class NeededPositionLiveEvent extends BaseModel {

    /**
     * Type names compared against getType. The type field may also hold a value that matches
     * neither constant.
     */
    public static final String NEEDED_POSITION_QUANTITY_TYPE = "NeededPositionQuantityLiveEvent";
    public static final String NEEDED_POSITION_DESTROY_TYPE = "NeededPositionDestroyedLiveEvent";

    private String id;
    private String type;

    private int serviceTypeId;
    private int planId;
    private int neededPositionId;

    public String getId() {
        return id;
    }

    public int getNeededPositionId() {
        return neededPositionId;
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

    public void setNeededPositionId(int neededPositionId) {
        this.neededPositionId = neededPositionId;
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
        return "NeededPositionLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", neededPositionId=" + neededPositionId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                '}';
    }
}
