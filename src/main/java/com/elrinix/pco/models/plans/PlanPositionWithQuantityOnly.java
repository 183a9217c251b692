package com.elrinix.pco.models.plans;

import com.google.gson.annotations.SerializedName;

/**
 * The needed position part of a PlanNeededPositionsSaveRequest: only how many people are needed.
 */
public class PlanPositionWithQuantityOnly {

    @SerializedName("quantity")
    private int quantity;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "PlanPositionWithQuantityOnly [quantity=" + quantity + "]";
    }
}
