/*
 * Parcelable with no fields: nothing is written to the parcel and nothing is read back, so every
 * round trip yields a fresh empty instance.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckIns implements Parcelable {
    public CheckIns() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CheckIns []";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Consumes no bytes from the parcel; adding fields requires matching writes in writeToParcel.
     */
    private CheckIns(Parcel in) {
        this();
    }

    public static final Parcelable.Creator<CheckIns> CREATOR = new Parcelable.Creator<CheckIns>() {
        public CheckIns createFromParcel(Parcel in) {
            return new CheckIns(in);
        }

        public CheckIns[] newArray(int size) {
            return new CheckIns[size];
        }
    };
}
