/*
 * Describes one notification preference: an option key, a label, a position and two value objects
 * for its disabled and enabled states. It can be parcelled, with writeToParcel and the private
 * Parcel constructor agreeing on one field order. It can also take over another instance's fields
 * through copyFrom. NotifiablePreferenceValue supplies the nested values and parcels itself.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class NotifiablePreference extends BaseModel implements Parcelable, Copyable<NotifiablePreference> {

    private String id;
    private String type;
    /**
     * Both values are NotifiablePreferenceValue objects; either may be null, which writeParcelable
     * and readParcelable carry through as null.
     */
    private NotifiablePreferenceValue disabledValue;
    private NotifiablePreferenceValue enabledValue;
    private String label;
    private String optionKey;
    private int position;

    public NotifiablePreference() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NotifiablePreferenceValue getDisabledValue() {
        return disabledValue;
    }

    public NotifiablePreferenceValue getEnabledValue() {
        return enabledValue;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setDisabledValue(NotifiablePreferenceValue disabledValue) {
        this.disabledValue = disabledValue;
    }

    public void setEnabledValue(NotifiablePreferenceValue enabledValue) {
        this.enabledValue = enabledValue;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "NotifiablePreference{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", disabledValue=" + disabledValue +
                ", enabledValue=" + enabledValue +
                ", label='" + label + '\'' +
                ", optionKey='" + optionKey + '\'' +
                ", position=" + position +
                '}';
    }

    public static final Parcelable.Creator<NotifiablePreference> CREATOR
            = new Parcelable.Creator<NotifiablePreference>() {
        public NotifiablePreference createFromParcel(Parcel in) {
            return new NotifiablePreference(in);
        }

        public NotifiablePreference[] newArray(int size) {
            return new NotifiablePreference[size];
        }
    };

    /**
     * Fields go out as id, type, disabledValue, enabledValue, label, optionKey, position; the
     * nested values are written with their class name so readParcelable can find their CREATOR.
     * The private constructor must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeParcelable(disabledValue, flags);
        dest.writeParcelable(enabledValue, flags);
        dest.writeString(label);
        dest.writeString(optionKey);
        dest.writeInt(position);
    }

    /**
     * Assigns fields directly rather than through setId, so only this class's id field is set. The
     * two value objects are shared, not duplicated: after a.copyFrom(b), calling setEnabled on
     * a.getEnabledValue() also changes b's enabled value. A null argument throws
     * NullPointerException at the first getter.
     */
    @Override
    public void copyFrom(NotifiablePreference value) {
        this.id = value.getId();
        this.type = value.getType();
        this.disabledValue = value.getDisabledValue();
        this.enabledValue = value.getEnabledValue();
        this.label = value.getLabel();
        this.optionKey = value.getOptionKey();
        this.position = value.getPosition();
    }

    /**
     * Uses NotifiablePreferenceValue's class loader so the class names written by writeParcelable
     * resolve; position comes back as the int written last.
     */
    private NotifiablePreference(Parcel in) {
        this();
        id = in.readString();
        type = in.readString();
        disabledValue = in.readParcelable(NotifiablePreferenceValue.class.getClassLoader());
        enabledValue = in.readParcelable(NotifiablePreferenceValue.class.getClassLoader());
        label = in.readString();
        optionKey = in.readString();
        position = in.readInt();
    }

}
