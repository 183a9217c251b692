/*
 * Holds one key name, mapped to a "name" field through Gson's SerializedName, and carries it
 * between Android components through a Parcel.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CcliKey implements Parcelable {

    private static final String MAJOR = " Major";
    private static final String MINOR = " Minor";

    @SerializedName("name")
    private String name;

    public CcliKey() {

    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name, or an empty string when it is null, so callers never receive null.
     */
    public String getServicesKeyName() {
        StringBuffer sb = new StringBuffer();
        if (this.name != null) {
            sb.append(this.name);
        }
        return sb.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CcliKey{" +
                "name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    /**
     * Reads the single string that writeToParcel writes.
     */
    private CcliKey(Parcel in) {
        this();
        this.name = in.readString();
    }

    /**
     * Android uses this creator to rebuild CcliKey instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CcliKey> CREATOR = new Parcelable.Creator<CcliKey>() {
        public CcliKey createFromParcel(Parcel source) {
            return new CcliKey(source);
        }

        public CcliKey[] newArray(int size) {
            return new CcliKey[size];
        }
    };
}
