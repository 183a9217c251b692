/*
 * Holds one chosen team position as an id and a name that can be passed through a Parcel.
 * writeToParcel writes the int id and then the string name. CREATOR rebuilds the object through
 * the private Parcel constructor, which reads them in the same order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chosen team position of a people filter category: its id and name.
 */
public class FilterPosition implements Parcelable {

    private int id;
    private String name;

    public FilterPosition() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "FilterPosition [id=" + id + ", name=" + name + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }

    /**
     * Android looks up this public static field by name to unparcel the class; newArray only
     * creates an array of the given size.
     */
    public static final Parcelable.Creator<FilterPosition> CREATOR = new Parcelable.Creator<FilterPosition>() {

        @Override
        public FilterPosition createFromParcel(Parcel parcel) {
            return new FilterPosition(parcel);
        }

        @Override
        public FilterPosition[] newArray(int size) {
            return new FilterPosition[size];
        }
    };

    /**
     * The reads must mirror the writes. A null name comes back as null.
     */
    private FilterPosition(Parcel parcel) {
        this();
        id = parcel.readInt();
        name = parcel.readString();
    }
}
