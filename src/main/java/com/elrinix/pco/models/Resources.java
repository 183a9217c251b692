/*
 * An empty Parcelable with no fields: writeToParcel writes nothing, and CREATOR rebuilds it
 * through the no-argument constructor, so a parcel round trip always gives a fresh empty instance.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Resources implements Parcelable {
    public Resources() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Resources []";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    /**
     * Reads nothing, just as writeToParcel writes nothing, so the parcel position stays where the
     * next reader expects it.
     */
    private Resources(Parcel in) {
        this();
    }

    public static final Parcelable.Creator<Resources> CREATOR = new Parcelable.Creator<Resources>() {
        public Resources createFromParcel(Parcel in) {
            return new Resources(in);
        }

        public Resources[] newArray(int size) {
            return new Resources[size];
        }
    };
}
