/*
 * Parcelable model with no state. writeToParcel writes nothing and the parcel constructor reads
 * nothing, so unparcelling just creates a fresh empty instance, as Applications does when it reads
 * its accounts section.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * no fields for Accounts model
 */
public class Accounts implements Parcelable {

    public static final Parcelable.Creator<Accounts> CREATOR =
            new Parcelable.Creator<Accounts>() {

        @Override
        public Accounts createFromParcel(Parcel in) {
            return new Accounts(in);
        }

        @Override
        public Accounts[] newArray(int size) {
            return new Accounts[size];
        }
    };

    public Accounts() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Reading nothing here matches the empty writeToParcel, so a parcel that holds this object
     * after other fields stays aligned.
     */
    private Accounts(Parcel in) {
        this();
    }

    @Override
    public String toString() {
        return "Accounts []";
    }
}
