/*
 * Serves as the Gson target for a plan person status change reply. Each field is filled from the
 * JSON key named in its SerializedName, and the class only stores and returns those values. It
 * does not extend BaseModel and has no Parcel support.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class PlanPersonStatusChangeResponse {

    /**
     * person, plan, position, category, ministry and status are plain strings, kept apart from the
     * integer ids personId and planId.
     */
    @SerializedName(value = "person")
    private String person;

    /**
     * When a key is absent from the JSON, Gson leaves the int at 0 and the String fields at null,
     * so 0 here can mean missing.
     */
    @SerializedName(value = "person_id")
    private int personId;

    /**
     * The JSON key "id" fills planPersonId, not personId, which arrives under "person_id".
     */
    @SerializedName(value = "id")
    private int planPersonId;

    @SerializedName(value = "position")
    private String position;

    @SerializedName(value = "category")
    private String category;

    @SerializedName(value = "plan")
    private String plan;

    @SerializedName(value = "plan_id")
    private int planId;

    @SerializedName(value = "ministry")
    private String ministry;

    @SerializedName(value = "status")
    private String status;

    @SerializedName(value = "person_photo_thumbnail")
    private String personPhotoThumbnail;

    public String getCategory() {
        return category;
    }

    public String getMinistry() {
        return ministry;
    }

    public String getPerson() {
        return person;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPersonPhotoThumbnail() {
        return personPhotoThumbnail;
    }

    public String getPlan() {
        return plan;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public String getPosition() {
        return position;
    }

    public String getStatus() {
        return status;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setMinistry(String ministry) {
        this.ministry = ministry;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonPhotoThumbnail(String personPhotoThumbnail) {
        this.personPhotoThumbnail = personPhotoThumbnail;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Gives every field on one line, with nulls printed as "null".
        return "PlanPersonStatusChangeResponse [person=" + person + ", personId=" + personId + ", planPersonId=" + planPersonId + ", position=" + position + ", category=" + category + ", plan=" + plan + ", planId=" + planId + ", ministry=" + ministry + ", status=" + status + ", personPhotoThumbnail=" + personPhotoThumbnail + "]";
    }

}
