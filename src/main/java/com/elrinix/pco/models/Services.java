/*
 * Parcelable model with no state: it writes nothing to a Parcel and reads nothing back, so a
 * restored instance is the same as a new one.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Services implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Services []";
    }

    /**
     * Adds no bytes, so it leaves later reads from a shared parcel aligned.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<Services> CREATOR = new Parcelable.Creator<Services>() {

        @Override
        public Services createFromParcel(Parcel parcel) {
            return new Services(parcel);
        }

        @Override
        public Services[] newArray(int size) {
            return  new Services[size];
        }
    };

    public Services() {

    }

    /**
     * Reads nothing, matching writeToParcel.
     */
    private Services(Parcel parcel) {
        this();
    }
}
