/*
 * Wraps a single enabled flag and parcels it as one byte.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifiablePreferenceValue implements Parcelable {

    /**
     * Stays false for a value built with the no-argument constructor until setEnabled is called.
     */
    private boolean enabled;

    public NotifiablePreferenceValue() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "NotifiablePreferenceValue{" +
                "enabled=" + enabled +
                '}';
    }

    public static final Parcelable.Creator<NotifiablePreferenceValue> CREATOR
            = new Parcelable.Creator<NotifiablePreferenceValue>() {
        public NotifiablePreferenceValue createFromParcel(Parcel in) {
            return new NotifiablePreferenceValue(in);
        }

        public NotifiablePreferenceValue[] newArray(int size) {
            return new NotifiablePreferenceValue[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the flag as byte 1 for true and 0 for false.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    private NotifiablePreferenceValue(Parcel in) {
        this();
        // Any non-zero byte reads as true, so the 1 written for true round-trips; this single read
        // must stay paired with the single write above.
        enabled = in.readByte() != 0;
    }

}
