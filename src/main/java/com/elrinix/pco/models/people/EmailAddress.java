/*
 * Parcelable email entry with a numeric id, address text, location and primary flag, mapped from
 * JSON by Gson. copyFrom and isContentEqual let callers overwrite one entry with another and tell
 * whether the user-visible content differs. getCompareId and getItemId both expose the numeric id.
 * isEmpty is the check that ContactData.cleanseContactData uses to drop blank entries.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class EmailAddress extends BaseModel implements Parcelable, Copyable<EmailAddress>, ComparableModel<EmailAddress>, PrimaryAware {

    public static final String TYPE = "Email";

    public static final Parcelable.Creator<EmailAddress> CREATOR
            = new Parcelable.Creator<EmailAddress>() {
        @Override
        public EmailAddress createFromParcel(Parcel in) {
            return new EmailAddress(in);
        }

        @Override
        public EmailAddress[] newArray(int size) {
            return new EmailAddress[size];
        }
    };

    @SerializedName("id")
    private int id;
    @SerializedName("address")
    private String address;
    @SerializedName("location")
    private String location;
    @SerializedName("primary")
    private boolean primary;
    private String type;

    public EmailAddress() {

    }

    /**
     * Reads id, address, location, the primary byte and type, in the order writeToParcel writes
     * them; only the byte 1 means primary.
     */
    private EmailAddress(Parcel in) {
        this();
        setId(in.readInt());
        address = in.readString();
        location = in.readString();
        primary = (1 == in.readByte());
        type = in.readString();
    }

    /**
     * A new entry has id 0, location "Home", a null address and primary false; its null address
     * makes isEmpty true until an address is set.
     */
    public static EmailAddress createNewEmailAddress() {
        EmailAddress emailAddress = new EmailAddress();
        emailAddress.setLocation("Home");
        return emailAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Uses the same numeric id as getItemId, so two entries compare as the same item exactly when
     * their ids match.
     */
    @Override
    public int getCompareId() {
        return id;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * True for a null or zero-length address; whitespace such as " " counts as non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(address);
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "EmailAddress{" +
                "id=" + id +
                ", address='" + address + '\'' +
                ", location='" + location + '\'' +
                ", primary=" + primary +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeString(address);
        out.writeString(location);
        out.writeByte((byte) (primary ? 1 : 0));
        out.writeString(type);
    }

    /**
     * Routes the id through setId so the base class is updated too, then copies the remaining
     * fields directly; a null argument throws NullPointerException.
     */
    @Override
    public void copyFrom(EmailAddress data) {
        setId(data.getId());
        address = data.getAddress();
        location = data.getLocation();
        primary = data.isPrimary();
        type = data.getType();
    }

    /**
     * Compares only address, location and primary, ignoring id and type, so entries with ids 1 and
     * 2 but the same text, location and flag count as equal. TextUtils.equals treats two nulls as
     * equal.
     */
    @Override
    public boolean isContentEqual(EmailAddress data) {
        return (
                TextUtils.equals(address, data.getAddress())
                        && TextUtils.equals(location, data.getLocation())
                        && (primary == data.isPrimary())
        );
    }
}
