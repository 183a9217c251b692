/*
 * Holds the fields of a plan person update, which Gson writes under the keys named in each
 * SerializedName. Several Java names differ from their keys, so the annotation, not the field
 * name, sets the wire name.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PlanPersonUpdateRequestPlanPerson {

    /**
     * planId goes out under "plan_base_id"; an int that is never set is sent as 0, since a
     * primitive cannot be null.
     */
    @SerializedName(value = "plan_base_id")
    private int planId;

    @SerializedName(value = "status")
    private String status;

    /**
     * The "category" key carries a nested PlanPersonUpdateRequestCategoryName object, while
     * "category_id" carries the integer id next to it.
     */
    @SerializedName(value = "category")
    private PlanPersonUpdateRequestCategoryName categoryName;

    @SerializedName(value = "category_id")
    private int categoryId;

    @SerializedName(value = "position")
    private String position;

    /**
     * respondsToId is sent under "notice_update_to".
     */
    @SerializedName(value = "notice_update_to")
    private int respondsToId;

    @SerializedName(value = "prepare_notification")
    private String prepareNotification;

    @SerializedName(value = "notes")
    private String notes;

    /**
     * Starts as an empty HashMap, so the getter returns a map unless setIncludedTimes is given
     * null. Gson writes map keys as JSON object keys in string form; an entry 7 to "x" becomes
     * "included_times": {"7": "x"}.
     */
    @SerializedName(value = "included_times")
    private Map<Integer, String> includedTimes = new HashMap<Integer, String>();

    public int getCategoryId() {
        return categoryId;
    }

    public PlanPersonUpdateRequestCategoryName getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the live map, not a copy, so callers can add entries directly.
     */
    public Map<Integer, String> getIncludedTimes() {
        return includedTimes;
    }

    public String getNotes() {
        return notes;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPosition() {
        return position;
    }

    public String getPrepareNotification() {
        return prepareNotification;
    }

    public int getRespondsToId() {
        return respondsToId;
    }

    public String getStatus() {
        return status;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(
            PlanPersonUpdateRequestCategoryName categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Replaces the map reference outright; later changes to the caller's map show up here.
     */
    public void setIncludedTimes(Map<Integer, String> includedTimes) {
        this.includedTimes = includedTimes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPrepareNotification(String prepareNotification) {
        this.prepareNotification = prepareNotification;
    }

    public void setRespondsToId(int respondsToId) {
        this.respondsToId = respondsToId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PlanPersonUpdateRequest [planId=" + planId + ", status="
                + status + ", categoryName=" + categoryName + ", categoryId="
                + categoryId + ", position=" + position + ", respondsToId="
                + respondsToId + ", prepareNotification=" + prepareNotification
                + ", notes=" + notes + ", includedTimes=" + includedTimes + "]";
    }


}
