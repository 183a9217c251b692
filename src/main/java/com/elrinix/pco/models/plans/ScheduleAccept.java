/*
 * Carries the acceptance of a schedule: the plan times it covers and a reason text, plus an id, a
 * type and the id of its parent model. newScheduleAccept builds one from a list of times and a
 * reason. The class is Parcelable so it can be passed between Android components, and it nests
 * each PlanTime in the parcel through that class's own CREATOR.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAccept extends BaseModel implements Parcelable {


    public static final String TYPE = "ScheduleAccept";

    public static String getTYPE() {
        return TYPE;
    }

    private int id;
    private String type;
    private int parentId;
    private String reason;
    private List<PlanTime> planTimes = new ArrayList<>();

    /**
     * Stores the given list itself, not a copy, so later changes to that list show here; id, type
     * and parentId keep their default values.
     */
    public static ScheduleAccept newScheduleAccept(List<PlanTime> planTimes, String reason) {
        ScheduleAccept scheduleAccept = new ScheduleAccept();
        scheduleAccept.setPlanTimes(planTimes);
        scheduleAccept.setReason(reason);
        return scheduleAccept;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public List<PlanTime> getPlanTimes() {
        return planTimes;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        this.parentId = parent.getId();
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPlanTimes(List<PlanTime> planTimes) {
        this.planTimes = planTimes;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ScheduleAccept{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", reason='" + reason + '\'' +
                ", planTimes=" + planTimes +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.parentId);
        dest.writeString(this.reason);
        dest.writeTypedList(this.planTimes);
    }

    public ScheduleAccept() {
    }

    /**
     * Reads fields in writeToParcel's order; readTypedList fills the list created by the field
     * initializer, using PlanTime.CREATOR to rebuild each element.
     */
    private ScheduleAccept(Parcel in) {
        this();
        this.setId(in.readInt());
        this.type = in.readString();
        this.parentId = in.readInt();
        this.reason = in.readString();
        in.readTypedList(this.planTimes, PlanTime.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild ScheduleAccept objects from a parcel.
     */
    public static final Parcelable.Creator<ScheduleAccept> CREATOR = new Parcelable.Creator<ScheduleAccept>() {
        @Override
        public ScheduleAccept createFromParcel(Parcel source) {
            return new ScheduleAccept(source);
        }

        @Override
        public ScheduleAccept[] newArray(int size) {
            return new ScheduleAccept[size];
        }
    };
}
