/*
 * Carries a live event about a plan note, keyed by a String id and naming the service type, plan
 * and note it touches.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanNoteLiveEvent extends BaseModel {

    /**
     * Known values for the type field, one each for create, destroy and update; nothing in this
     * class checks type against them.
     */
    public static final String CREATE_PLAN_NOTE_TYPE = "CreatePlanNoteLiveEvent";
    public static final String DESTROY_PLAN_NOTE_TYPE = "DestroyPlanNoteLiveEvent";
    public static final String UPDATE_PLAN_NOTE_TYPE = "UpdatePlanNoteLiveEvent";

    private String id;
    private String type;
    private int serviceTypeId;
    private int planId;
    private int planNoteId;

    public String getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanNoteId() {
        return planNoteId;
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
     * Left empty; the event links to its plan and note through planId and planNoteId.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanNoteId(int planNoteId) {
        this.planNoteId = planNoteId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanNoteLiveEvent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", planNoteId=" + planNoteId +
                '}';
    }
}
