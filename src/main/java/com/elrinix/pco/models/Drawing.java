/*
 * Carries a drawing's id and data across Android parcels. writeToParcel writes the id, then the
 * data, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One drawing of an attachment annotation: its id and the drawing data as sent by the API.
 */
public class Drawing implements Parcelable {

    private int id;
    private String data;

    public Drawing() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(data);
    }

    /**
     * The reads must follow the write order exactly; swapping them would misalign the parcel.
     */
    private Drawing(Parcel in) {
        this();
        id = in.readInt();
        data = in.readString();
    }

    /**
     * Only the id is printed; the data string is left out.
     */
    @Override
    public String toString() {
        return "Drawing [id=" + id + "]";
    }

    public static final Parcelable.Creator<Drawing> CREATOR = new Parcelable.Creator<Drawing>() {
        public Drawing createFromParcel(Parcel in) {
            return new Drawing(in);
        }

        public Drawing[] newArray(int size) {
            return new Drawing[size];
        }
    };
}
