/*
 * Parcelable model of one delivery preference, identified by a String id and holding an app id, a
 * notifiable key, an option key and an enabled flag. The Parcel constructor and writeToParcel
 * handle the same six values in the same order, with the flag packed into one byte. setId hands
 * the id to the base class as well as keeping a local copy, and isIdAString declares the id to be
 * a string.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class DeliveryPreference extends BaseModel implements Parcelable {

    public static final String TYPE = "DeliveryPreference";

    public static final Parcelable.Creator<DeliveryPreference> CREATOR
            = new Parcelable.Creator<DeliveryPreference>() {
        @Override
        public DeliveryPreference createFromParcel(Parcel in) {
            return new DeliveryPreference(in);
        }

        @Override
        public DeliveryPreference[] newArray(int size) {
            return new DeliveryPreference[size];
        }
    };

    private String id;
    private String type;
    private String appId;
    private String notifiableKey;
    private String optionKey;
    private boolean enabled;

    public DeliveryPreference() {

    }

    /**
     * Reads id, type, appId, notifiableKey, optionKey and then the enabled byte, matching
     * writeToParcel. Only the byte value 1 counts as enabled, so any other byte reads as false.
     */
    private DeliveryPreference(Parcel in) {
        this();
        id = in.readString();
        type = in.readString();
        appId = in.readString();
        notifiableKey = in.readString();
        optionKey = in.readString();
        enabled = in.readByte() == 1;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppId() {
        return appId;
    }

    public String getId() {
        return id;
    }

    public String getNotifiableKey() {
        return notifiableKey;
    }

    public String getOptionKey() {
        return optionKey;
    }

    @Override
    public String getType() {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns true to match the String id and the setId(String) override.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Forwards to the base class first so it and getId hold the same id.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setNotifiableKey(String notifiableKey) {
        this.notifiableKey = notifiableKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    /**
     * Deliberately empty: the parent argument is ignored.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setType(String type) {

    }

    @Override
    public String toString() {
        return "DeliveryPreference{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", appId='" + appId + '\'' +
                ", notifiableKey='" + notifiableKey + '\'' +
                ", optionKey='" + optionKey + '\'' +
                ", enabled=" + enabled +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(id);
        out.writeString(type);
        out.writeString(appId);
        out.writeString(notifiableKey);
        out.writeString(optionKey);
        // Parcel has no boolean writer used here, so true is written as 1 and false as 0.
        out.writeByte((byte) (enabled ? 1 : 0));
    }
}
