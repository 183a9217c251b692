/*
 * Holds timing details for a sign-up sheet entry: start and end times, a time type and name, an
 * optional PlanTime and a list of NewSignupConflict items, keyed by a string id and a parent id.
 * It round-trips through Android parcels, including the nested conflicts and PlanTime, and
 * copyFrom overwrites one instance with another's values. The id is kept both here and in
 * BaseModel through setId(String).
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class SignupSheetMetadata extends BaseModel implements Parcelable, Copyable<SignupSheetMetadata> {

    private String id;

    private String type;

    private int parentId;

    private String startsAt;

    private String timeType;

    private PlanTime planTime;

    private String timeName;

    private String endsAt;

    private List<NewSignupConflict> conflicts = new ArrayList<>();

    /**
     * Static accessor that returns the same CREATOR instance declared at the end of the class.
     */
    public static Parcelable.Creator<SignupSheetMetadata> getCREATOR() {
        return CREATOR;
    }

    public List<NewSignupConflict> getConflicts() {
        return conflicts;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public String getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public PlanTime getPlanTime() {
        return planTime;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getTimeName() {
        return timeName;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setConflicts(List<NewSignupConflict> conflicts) {
        this.conflicts = conflicts;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }
    @Override
    public void setParent(Parent parent) {
        // Takes the id from a Parent object and throws NullPointerException on a null parent;
        // setParentId below sets the number directly.
        parentId = parent.getId();
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPlanTime(PlanTime planTime) {
        this.planTime = planTime;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SignupSheetMetadata{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", conflicts=" + conflicts +
                ", startsAt='" + startsAt + '\'' +
                ", timeType='" + timeType + '\'' +
                ", planTime=" + planTime +
                ", timeName='" + timeName + '\'' +
                ", endsAt='" + endsAt + '\'' +
                '}';
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(parentId);
        dest.writeTypedList(conflicts);
        dest.writeString(startsAt);
        dest.writeString(timeType);
        dest.writeParcelable(planTime, flags);
        dest.writeString(timeName);
        dest.writeString(endsAt);
    }

    public SignupSheetMetadata() {/* no op */ }

    @Override
    public void copyFrom(SignupSheetMetadata model) {
        setId(model.getId());
        type = model.getType();
        parentId = model.getParentId();
        conflicts = model.getConflicts();
        startsAt = model.getStartsAt();
        timeType = model.getTimeType();
        planTime = model.getPlanTime();
        timeName = model.getTimeName();
        endsAt = model.getEndsAt();
    }

    /**
     * Reads in writeToParcel's order; conflicts go into the list created by the field initializer,
     * and PlanTime's class loader is passed so the nested parcelable can be instantiated.
     */
    private SignupSheetMetadata(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        parentId = in.readInt();
        in.readTypedList(conflicts, NewSignupConflict.CREATOR);
        startsAt = in.readString();
        timeType = in.readString();
        planTime = in.readParcelable(PlanTime.class.getClassLoader());
        timeName = in.readString();
        endsAt = in.readString();
    }

    /**
     * Also used by SignupSheet to rebuild each element of its typed metadata list.
     */
    public static final Parcelable.Creator<SignupSheetMetadata> CREATOR = new Parcelable.Creator<SignupSheetMetadata>() {
        public SignupSheetMetadata createFromParcel(Parcel in) {
            return new SignupSheetMetadata(in);
        }

        public SignupSheetMetadata[] newArray(int size) {
            return new SignupSheetMetadata[size];
        }
    };
}
