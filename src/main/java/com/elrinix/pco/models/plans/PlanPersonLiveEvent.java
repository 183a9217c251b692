/*
 * Carries one live event about a plan person: a string id and type plus person, plan person, plan
 * and service type ids. It only stores and returns values and has no Parcel support. setId also
 * hands the id to the base class.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPersonLiveEvent extends BaseModel {

    /**
     * These three constants name add, remove and update event kinds; nothing in this class
     * compares them with type.
     */
    public final static String PLAN_PERSON_ADD_TYPE = "AddPlanPersonLiveEvent";

    public final static String PLAN_PERSON_REMOVE_TYPE = "RemovePlanPersonLiveEvent";

    public final static String PLAN_PERSON_UPDATE_TYPE = "UpdatePlanPersonLiveEvent";

    private String type;

    private String id;

    private int planPersonId;

    private int personId;

    private int planId;

    private int serviceTypeId;

    public PlanPersonLiveEvent() {

    }

    /**
     * Always true, marking the id of this model as a string.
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
     * Forwards the id to BaseModel before storing it here, keeping the two copies equal.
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

    public int getPlanPersonId() {
        return planPersonId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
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
        // The prefix text is the same for every event; the kind of event shows only in the type
        // value.
        return "AddPlanPersonLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", planPersonId=" + planPersonId +
                ", personId=" + personId +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                '}';
    }
}
