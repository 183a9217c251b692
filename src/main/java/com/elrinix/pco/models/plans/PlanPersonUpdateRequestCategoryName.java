package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

/**
 * The category (team) of a plan person update, sent by name.
 */
public class PlanPersonUpdateRequestCategoryName {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PlanPersonUpdateRequestCategoryName [name=" + name + "]";
    }
}
