/*
 * Links one plan item to one plan time, with live start and end strings and an exclude flag.
 * copyFrom and isContentEqual let a list of these be matched and refreshed, with getCompareId
 * giving timeId as the matching key. The Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class PlanItemTime extends BaseModel implements Parcelable, Copyable<PlanItemTime>, ComparableModel<PlanItemTime> {

    /**
     * Sentinel id set by newPlanItemTime; -1 keeps it apart from the 0 a bare constructor leaves
     * in id.
     */
    public static final int PLAN_ITEM_TIME_DEFAULT_ID = -1;

    public static final String TYPE = "ItemTime";

    private int id;
    private String type;
    private String liveStart;
    private int planItemId;

    private String liveEnd;
    private int planId;
    private boolean exclude;
    private int timeId;


    public static PlanItemTime newPlanItemTime() {
        PlanItemTime planItemTime = new PlanItemTime();
        planItemTime.setId(PLAN_ITEM_TIME_DEFAULT_ID);
        return planItemTime;
    }

    public PlanItemTime() {

    }

    public int describeContents() {
        return 0;
    }

    /**
     * Keys comparison on timeId, not id, so two entries for the same time match even if their ids
     * differ.
     */
    public int getCompareId() {
        return timeId;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns id, the same value as getId, not planItemId.
     */
    public int getItemId() {
        return id;
    }

    public String getLiveEnd() {
        return liveEnd;
    }

    public String getLiveStart() {
        return liveStart;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanItemId() {
        return planItemId;
    }

    public int getTimeId() {
        return timeId;
    }

    public String getType() {
        return type;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * Updates BaseModel's id as well as the local field.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLiveEnd(String liveEnd) {
        this.liveEnd = liveEnd;
    }

    public void setLiveStart(String liveStart) {
        this.liveStart = liveStart;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanItemId(int planItemId) {
        this.planItemId = planItemId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemTime{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", liveStart='" + liveStart + '\'' +
                ", planItemId=" + planItemId +
                ", liveEnd='" + liveEnd + '\'' +
                ", planId=" + planId +
                ", exclude=" + exclude +
                ", timeId=" + timeId +
                '}';
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(liveStart);
        dest.writeInt(planItemId);
        dest.writeString(liveEnd);
        dest.writeInt(planId);
        // Parcel has no boolean writer in this code, so exclude goes out as byte 1 for true and 0
        // for false.
        dest.writeByte((byte) (exclude ? 1 : 0));
        dest.writeInt(timeId);
    }

    /**
     * Goes through setId so BaseModel's id changes too; all other fields are copied directly.
     */
    @Override
    public void copyFrom(PlanItemTime existing) {
        setId(existing.getId());
        this.type = existing.getType();
        this.liveStart = existing.getLiveStart();
        this.planItemId = existing.getPlanItemId();
        this.liveEnd = existing.getLiveEnd();
        this.planId = existing.getPlanId();
        this.exclude = existing.isExclude();
        this.timeId = existing.getTimeId();
    }

    /**
     * Compares only exclude, so two times with different liveStart but the same exclude value
     * count as equal content.
     */
    @Override
    public boolean isContentEqual(PlanItemTime otherPlanItemTime) {
        return this.exclude == otherPlanItemTime.isExclude();
    }

    private PlanItemTime(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        liveStart = in.readString();
        planItemId = in.readInt();
        liveEnd = in.readString();
        planId = in.readInt();
        // Any byte other than 1 reads back as false.
        exclude = (in.readByte() == 1);
        timeId = in.readInt();
    }

    public static final Creator<PlanItemTime> CREATOR
            = new Creator<PlanItemTime>() {
        public PlanItemTime createFromParcel(Parcel in) {
            return new PlanItemTime(in);
        }

        public PlanItemTime[] newArray(int size) {
            return new PlanItemTime[size];
        }
    };




}
