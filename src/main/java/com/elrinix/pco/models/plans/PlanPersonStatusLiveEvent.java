/*
 * Holds a live event about a plan person's status, with a string id and type and integer person,
 * plan person, plan and service type ids. It only stores values. setId also passes the id to
 * BaseModel.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPersonStatusLiveEvent extends BaseModel {

    private String type;

    private String id;

    private int personId;

    private int planPersonId;

    private int planId;

    private int serviceTypeId;

    public PlanPersonStatusLiveEvent() {

    }

    /**
     * Always true, marking the id as a string.
     */
    public boolean isIdAString() {
        return true;
    }

    /**
     * The parent argument is ignored.
     */
    public void setParent(Parent parent) {
        // do nothing
    }

    /**
     * Stores the id in BaseModel first and then locally, so both copies match.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }


    @Override
    public String toString() {
        return "PlanPersonStatusLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", planPersonId=" + planPersonId +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                '}';
    }
}
