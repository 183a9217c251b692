/*
 * A plain pair of strings that can cross Android Parcels. writeToParcel writes name then conflict,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a name and a conflict string. Unlike the other classes here, its fields carry no @SerializedName
 * names.
 */
public class NewSignupConflict implements Parcelable {

    private String name;

    private String conflict;

    public NewSignupConflict() {

    }

    public String getConflict() {
        return conflict;
    }

    public String getName() {
        return name;
    }

    public void setConflict(String conflict) {
        this.conflict = conflict;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The text shows conflict only; name does not appear in it.
     */
    @Override
    public String toString() {
        return "NewSignupConflict{" +
                "conflict='" + conflict + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(conflict);
    }

    /**
     * this() runs first to share the public constructor's setup. The two reads must mirror
     * writeToParcel's order, or name and conflict swap.
     */
    private NewSignupConflict(Parcel in) {
        this();
        this.name = in.readString();
        this.conflict = in.readString();
    }

    public static final Creator<NewSignupConflict> CREATOR = new Creator<NewSignupConflict>() {
        @Override
        public NewSignupConflict createFromParcel(Parcel source) {
            return new NewSignupConflict(source);
        }

        @Override
        public NewSignupConflict[] newArray(int size) {
            return new NewSignupConflict[size];
        }
    };
}
