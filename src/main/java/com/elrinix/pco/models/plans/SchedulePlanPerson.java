/*
 * Plain Gson-mapped record of one person's placement on a plan, with category, position, time and
 * default settings. Each field maps to the snake_case JSON key named in its annotation, and the
 * getters and setters read and write the fields with no checks.
 */
package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

public class SchedulePlanPerson {

    @SerializedName("category_id")
    private int categoryId;

    /**
     * Boxed Integer so the time can be absent; with Gson's default settings a null value is left
     * out of the serialized JSON rather than written as 0.
     */
    @SerializedName("new_time_id")
    private Integer newTimeId;

    @SerializedName("person_id")
    private int personId;

    @SerializedName("plan_id")
    private int planId;

    /**
     * Held as text rather than a boolean, so whatever string is set is serialized exactly as
     * given.
     */
    @SerializedName("populate_times")
    private String populateTimes;

    @SerializedName("position")
    private String position;

    @SerializedName("set_defaults")
    private String setDefaults;

    public int getCategoryId() {
        return categoryId;
    }

    public Integer getNewTimeId() {
        return newTimeId;
    }

    public int getPersonId() {
        return personId;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPopulateTimes() {
        return populateTimes;
    }

    public String getPosition() {
        return position;
    }

    public String getSetDefaults() {
        return setDefaults;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setNewTimeId(Integer newTimeId) {
        this.newTimeId = newTimeId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPopulateTimes(String populateTimes) {
        this.populateTimes = populateTimes;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSetDefaults(String setDefaults) {
        this.setDefaults = setDefaults;
    }

    @Override
    public String toString() {
        return "SchedulePlanPerson [categoryId=" + categoryId
                + ", newTimeId=" + newTimeId + ", personId=" + personId
                + ", planId=" + planId + ", position=" + position
                + ", populateTimes=" + populateTimes + ", setDefaults="
                + setDefaults + "]";
    }
}
