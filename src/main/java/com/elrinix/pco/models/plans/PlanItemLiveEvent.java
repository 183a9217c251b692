/*
 * Models a live event about a plan item, carrying a String id, a type string and the service type,
 * plan and item ids. It overrides BaseModel to use a String id: setId stores it both in the base
 * class and locally, and isIdAString returns true to match. The three constants hold the type
 * names for create, update and destroy events, and setParent does nothing.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemLiveEvent extends BaseModel {

    public static final String PLAN_ITEM_CREATE_TYPE = "CreateItemLiveEvent";
    public static final String PLAN_ITEM_UPDATE_TYPE = "UpdateItemLiveEvent";
    public static final String PLAN_ITEM_DESTROY_TYPE = "DestroyItemLiveEvent";

    /**
     * Left empty: the event keeps its plan and item ids as plain fields and takes nothing from a
     * parent.
     */
    @Override
    public void setParent(Parent parent) {

    }

    /**
     * returns the id of the live event
     */
    public String getId() {
        return id;
    }

    /**
     * Writes the BaseModel id as well as the local one that getId returns.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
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

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "PlanItemLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", itemId=" + itemId +
                '}';
    }

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int itemId;
}
