/*
 * Holds a plan's item ordering: the plan id doubles as this object's id, and orderedItemIds lists
 * item ids in their order. newPlanItemOrder builds one for sending, and the Parcel constructor
 * rebuilds one written by writeToParcel, so both must keep the same field order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class PlanItemOrder extends BaseModel implements Parcelable {

    public static final String TYPE = "PlanItemOrder";

    private int id;

    private String type;

    /**
     * Starts as an empty ArrayList from the constructor; the getter hands out this same list, so
     * callers can change it in place.
     */
    private List<Integer> orderedItemIds;

    /**
     * Copies the given ids into the fresh list rather than keeping the caller's list; null or
     * empty input leaves the order empty.
     */
    public static PlanItemOrder newPlanItemOrder(int planId, List<Integer> orderedItemIds) {
        PlanItemOrder planItemOrder = new PlanItemOrder();
        planItemOrder.setId(planId);
        if (orderedItemIds != null && orderedItemIds.size() > 0) {
            planItemOrder.getOrderedItemIds().addAll(orderedItemIds);
        }
        return planItemOrder;
    }

    public PlanItemOrder() {
        orderedItemIds = new ArrayList<>();
    }

    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getOrderedItemIds() {
        return orderedItemIds;
    }

    public String getType() {
        return type;
    }

    /**
     * Keeps the id both in BaseModel and locally, so getId and the parcel agree.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Does nothing; the plan link is carried by the id, not by a parent.
     */
    @Override
    public void setParent(Parent parent) {

    }

    public void setOrderedItemIds(List<Integer> orderedItemIds) {
        this.orderedItemIds = orderedItemIds;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemOrder{" +
                "id=" + id +
                ", orderedItemIds=" + orderedItemIds +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeList(orderedItemIds);
    }

    /**
     * this() must run first so readList has a list to append into; reads follow writeToParcel's
     * order: id, type, list.
     */
    private PlanItemOrder(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        in.readList(orderedItemIds, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlanItemOrder> CREATOR
            = new Parcelable.Creator<PlanItemOrder>() {
        public PlanItemOrder createFromParcel(Parcel in) {
            return new PlanItemOrder(in);
        }

        public PlanItemOrder[] newArray(int size) {
            return new PlanItemOrder[size];
        }
    };


}
