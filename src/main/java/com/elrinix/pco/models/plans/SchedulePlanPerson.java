package com.elrinix.pco.models.plans;

import bd.c_2;

/**
 * Plain holder for one plan person in a schedule request; it is not Parcelable and has no parent
 * link.
 */
public class SchedulePlanPerson {

    @c_2("category_id")
    private int categoryId;

    /**
     * Boxed so it can stay null when no new time is chosen; the int ids default to 0 instead.
     */
    @c_2("new_time_id")
    private Integer newTimeId;

    @c_2("person_id")
    private int personId;

    @c_2("plan_id")
    private int planId;

    /**
     * populateTimes and setDefaults are kept as strings and passed through unchanged.
     */
    @c_2("populate_times")
    private String populateTimes;

    @c_2("position")
    private String position;

    @c_2("set_defaults")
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
