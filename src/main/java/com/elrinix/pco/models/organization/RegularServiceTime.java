/*
 * Holds one recurring service time for a service type: the day of week, minute of day, a sort key,
 * two display strings and a checked flag. Values are set field by field, copied wholesale by
 * copyFrom, tied to their service type through setParent, and passed between Android components as
 * a Parcel. writeToParcel and the private Parcel constructor must keep the same field order. setId
 * keeps the base model's id equal to the local id.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class RegularServiceTime extends BaseModel implements Parcelable, Copyable<RegularServiceTime> {

    private int id;
    private String type;
    private int serviceTypeId;
    private String dayOfWeek;
    /**
     * Stored as given; no range check is applied here.
     */
    private int minuteOfDay;
    private String sortKey;

    private String description;
    private String abbreviatedToS;
    /**
     * Unlike the transient flags on PlanPersonCategory, this flag is copied by copyFrom and
     * written to the parcel like every other field.
     */
    private boolean isChecked;

    public int getId() {
        return id;
    }

    /**
     * Updates the base model's id as well as the local id so the two never diverge.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getMinuteOfDay() {
        return minuteOfDay;
    }

    public void setMinuteOfDay(int minuteOfDay) {
        this.minuteOfDay = minuteOfDay;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAbbreviatedToS() {
        return abbreviatedToS;
    }

    public void setAbbreviatedToS(String abbreviatedToS) {
        this.abbreviatedToS = abbreviatedToS;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public RegularServiceTime() {
        super();
    }

    /**
     * Copies every field from other, including isChecked, and routes the id through setId so the
     * base id follows. other must not be null.
     */
    @Override
    public void copyFrom(RegularServiceTime other) {
        setId(other.getId());
        type = other.getType();
        serviceTypeId = other.getServiceTypeId();
        dayOfWeek = other.getDayOfWeek();
        minuteOfDay = other.getMinuteOfDay();
        sortKey = other.getSortKey();
        description = other.getDescription();
        abbreviatedToS = other.getAbbreviatedToS();
        isChecked = other.isChecked();
    }

    @Override
    public String toString() {
        return "RegularServiceTime{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", dayOfWeek='" + dayOfWeek + '\'' +
                ", minuteOfDay=" + minuteOfDay +
                ", sortKey='" + sortKey + '\'' +
                ", description='" + description + '\'' +
                ", abbreviatedToS='" + abbreviatedToS + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    /**
     * Overwrites serviceTypeId with the parent's id, so a time attached to a parent with id 12
     * reports service type 12 regardless of its earlier value. parent must not be null.
     */
    @Override
    public void setParent(Parent parent) {
        this.serviceTypeId = parent.getId();
    }


    /**
     * Zero flags mean the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * isChecked is written as one byte, 1 or 0. Any field added here must be read back at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.serviceTypeId);
        dest.writeString(this.dayOfWeek);
        dest.writeInt(this.minuteOfDay);
        dest.writeString(this.sortKey);
        dest.writeString(this.description);
        dest.writeString(this.abbreviatedToS);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    /**
     * this() runs the base constructor first. setId restores both ids, and isChecked is true only
     * when the byte read is 1.
     */
    private RegularServiceTime(Parcel in) {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.serviceTypeId = in.readInt();
        this.dayOfWeek = in.readString();
        this.minuteOfDay = in.readInt();
        this.sortKey = in.readString();
        this.description = in.readString();
        this.abbreviatedToS = in.readString();
        this.isChecked = in.readByte() == 1;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the private Parcel constructor, and
     * newArray gives an empty array of the requested length.
     */
    public static final Parcelable.Creator<RegularServiceTime> CREATOR = new Parcelable.Creator<RegularServiceTime>() {
        public RegularServiceTime createFromParcel(Parcel source) {
            return new RegularServiceTime(source);
        }

        public RegularServiceTime[] newArray(int size) {
            return new RegularServiceTime[size];
        }
    };
}
