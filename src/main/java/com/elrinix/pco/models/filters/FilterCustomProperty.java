/*
 * Holds one filter tag as an id and a name that can be passed through a Parcel. writeToParcel
 * writes the int id and then the string name. CREATOR builds a new instance through the private
 * Parcel constructor, which reads them back in that order.
 */
package com.elrinix.pco.models.filters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chosen property (tag) of a custom field filter: its id and name.
 */
public class FilterCustomProperty implements Parcelable {

    private int id;
    private String name;

    public FilterCustomProperty() {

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
        return "FilterCustomProperty [id=" + id + ", name=" + name + "]";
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
     * Android looks up this public static field by name when rebuilding the object from a parcel;
     * newArray only creates an empty array of the given size.
     */
    public static final Parcelable.Creator<FilterCustomProperty> CREATOR = new Parcelable.Creator<FilterCustomProperty>() {

        @Override
        public FilterCustomProperty createFromParcel(Parcel parcel) {
            return new FilterCustomProperty(parcel);
        }

        @Override
        public FilterCustomProperty[] newArray(int size) {
            return new FilterCustomProperty[size];
        }
    };

    /**
     * Starts from the default constructor, then reads the id before the name. A name written as
     * null reads back as null.
     */
    private FilterCustomProperty(Parcel parcel) {
        this();
        id = parcel.readInt();
        name = parcel.readString();
    }
}
