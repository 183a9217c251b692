/*
 * A named start time, mapped from the JSON keys name and starts_at, with starts_at kept as a raw
 * string and never parsed here. It parcels as two strings, written and read in the order name then
 * startsAt; changing the order on only one side would swap the two values on the way back.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewPlanTime implements Parcelable {

    @SerializedName("name")
    private String name;

    @SerializedName("starts_at")
    private String startsAt;

    public NewPlanTime() {

    }

    public String getName() {
        return name;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    @Override
    public String toString() {
        return "NewPlanTime [name=" + name + ", startsAt=" + startsAt + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(startsAt);
    }

    public static final Creator<NewPlanTime> CREATOR = new Creator<NewPlanTime>() {
        @Override
        public NewPlanTime createFromParcel(Parcel source) {
            return new NewPlanTime(source);
        }

        @Override
        public NewPlanTime[] newArray(int size) {
            return new NewPlanTime[size];
        }
    };

    /**
     * Reads name before startsAt to match writeToParcel; a null string written there comes back as
     * null.
     */
    private NewPlanTime(Parcel in) {
        this();
        name = in.readString();
        startsAt = in.readString();
    }
}
