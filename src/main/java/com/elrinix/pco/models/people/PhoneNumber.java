/*
 * Models one phone number of a person: an id, the number text, a texting flag, a carrier, a
 * location label, a type, a nested TextSetting and a primary flag. An instance can be created with
 * defaults, copied from another, compared by content, matched against a TextSetting's normalized
 * number, and carried across Android Parcels. copyFrom and isContentEqual cover different subsets
 * of the fields, and neither touches textSetting. writeToParcel and the private Parcel constructor
 * must keep the same field order, with each boolean packed as one byte.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class PhoneNumber extends BaseModel implements Parcelable, Copyable<PhoneNumber>, ComparableModel<PhoneNumber>, PrimaryAware {

    public static final String TYPE = "PhoneNumber";

    /**
     * Matches the stored number against the setting's normalized number with
     * PhoneNumberUtils.compare. That call compares the dialable digits loosely rather than the
     * exact strings, so punctuation such as spaces or dashes does not have to match.
     */
    public static boolean comparePhoneNumbers(PhoneNumber locallyModifiedPhoneNumber, TextSetting status) {
        return PhoneNumberUtils.compare(locallyModifiedPhoneNumber.getNumber(), status.getNormalizedNumber());
    }

    /**
     * A new number starts with location Home, texting off, id 0 and no number text, so isEmpty is
     * true until a number is set.
     */
    public static PhoneNumber createNewPhoneNumber() {
        PhoneNumber phoneNumber = new PhoneNumber();
        phoneNumber.setLocation("Home");
        phoneNumber.setTextEnabled(false);
        return phoneNumber;
    }

    public PhoneNumber() {
        super();
    }

    /**
     * setId keeps this value here and in the base model; getId, getItemId and getCompareId all
     * return it.
     */
    private int id;
    private String number;
    private boolean textEnabled;
    private String carrierName;
    private String location;
    private String type;
    /**
     * Starts as an empty TextSetting, but becomes null when read from a Parcel that carried null.
     */
    private TextSetting textSetting = new TextSetting();
    private boolean primary;

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public int getCompareId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isTextEnabled() {
        return textEnabled;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getLocation() {
        return location;
    }

    /**
     * TextUtils.isEmpty counts both null and an empty string as empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(number);
    }

    public TextSetting getTextSetting() {
        return textSetting;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }

    public void setTextSetting(TextSetting textSetting) {
        this.textSetting = textSetting;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(number);
        dest.writeByte((byte) (textEnabled ? 1 : 0));
        dest.writeString(carrierName);
        dest.writeString(location);
        dest.writeString(type);
        dest.writeParcelable(textSetting, flags);
        dest.writeByte((byte) (primary ? 1 : 0));
    }

    public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel in) {
            return new PhoneNumber(in);
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };

    /**
     * Copies the id (through setId), number, texting flag, carrier, location, type and primary
     * flag; textSetting is left as it was.
     */
    @Override
    public void copyFrom(PhoneNumber phoneNumber) {
        setId(phoneNumber.getId());
        this.number = phoneNumber.getNumber();
        this.textEnabled = phoneNumber.isTextEnabled();
        this.carrierName = phoneNumber.getCarrierName();
        this.location = phoneNumber.getLocation();
        this.type = phoneNumber.getType();
        this.primary = phoneNumber.isPrimary();
    }

    /**
     * Compares only carrier, number, location and the primary flag. Two numbers that differ just
     * in id, type, texting flag or textSetting therefore count as equal. TextUtils.equals treats
     * two nulls as equal.
     */
    @Override
    public boolean isContentEqual(PhoneNumber phoneNumber) {
        return TextUtils.equals(carrierName, phoneNumber.getCarrierName())
                && TextUtils.equals(number, phoneNumber.getNumber())
                && TextUtils.equals(location, phoneNumber.getLocation())
                && primary == phoneNumber.isPrimary();
    }

    /**
     * Reads in writeToParcel's order: id, number, text flag, carrier, location, type, TextSetting,
     * primary flag. setId keeps the base model's id in step.
     */
    private PhoneNumber(Parcel in) {
        setId(in.readInt());
        number = in.readString();
        textEnabled = in.readByte() == 1;
        carrierName = in.readString();
        location = in.readString();
        type = in.readString();
        textSetting = in.readParcelable(TextSetting.class.getClassLoader());
        primary = in.readByte() == 1;
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }

    @Override
    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public String toString() {
        return "PhoneNumber{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", textEnabled=" + textEnabled +
                ", carrierName='" + carrierName + '\'' +
                ", location='" + location + '\'' +
                ", type='" + type + '\'' +
                ", textSetting=" + textSetting +
                ", primary=" + primary +
                '}';
    }
}
