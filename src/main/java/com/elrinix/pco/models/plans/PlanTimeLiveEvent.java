/*
 * Holds one live event about a plan time. It carries a string id, an event type such as one of the
 * add, remove or update names below, and the service type, plan and time ids the event refers to.
 * Because its id is a string, it overrides the string setId and reports isIdAString as true.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanTimeLiveEvent extends BaseModel {


    /**
     * Type names for a time being added to, removed from or updated on a plan.
     */
    public static final String PLAN_TIME_ADD_TYPE = "AddPlanTimeLiveEvent";
    public static final String PLAN_TIME_REMOVE_TYPE = "RemovePlanTimeLiveEvent";
    public static final String PLAN_TIME_UPDATE_TYPE = "UpdatePlanTimeLiveEvent";

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int timeId;

    public String getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public int getTimeId() {
        return timeId;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanTimeLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", timeId=" + timeId +
                '}';
    }

}
