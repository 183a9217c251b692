/*
 * Holds one person's text-message settings: carrier, phone number in display and normalized forms,
 * and four on/off flags for general emails, reminders, scheduling replies and scheduling requests.
 * An instance is filled through setters, copied from another instance with copyFrom, or rebuilt
 * from an Android Parcel through CREATOR. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order. isContentEqual compares only the carrier and the four
 * flags, so the numbers, id and type do not affect it.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class TextSetting extends BaseModel implements Parcelable {

    /**
     * Local copy of the id; setId writes it here and to the base class, so the two stay in step.
     */
    private int id;
    private String type;

    private String carrier;
    private String displayNumber;
    private boolean generalEmailsEnabled;
    private String normalizedNumber;
    private boolean remindersEnabled;
    private boolean schedulingRepliesEnabled;
    private boolean schedulingRequestsEnabled;

    /**
     * Fixed type name for this model; getType returns the separate type field instead, which holds
     * whatever setType or the Parcel supplied.
     */
    public static final String TYPE = "TextSetting";

    /**
     * Copies every field, including id and type, from the given setting. The id goes through setId
     * so the base-class copy is updated too. A null argument throws NullPointerException.
     */
    public void copyFrom(TextSetting textSetting) {
        setId(textSetting.getId());
        this.type = textSetting.getType();
        this.carrier = textSetting.getCarrier();
        this.displayNumber = textSetting.getDisplayNumber();
        this.generalEmailsEnabled = textSetting.isGeneralEmailsEnabled();
        this.normalizedNumber = textSetting.getNormalizedNumber();
        this.remindersEnabled = textSetting.isRemindersEnabled();
        this.schedulingRepliesEnabled = textSetting.isSchedulingRepliesEnabled();
        this.schedulingRequestsEnabled = textSetting.isSchedulingRequestsEnabled();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public int getId() {
        return id;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Carrier is compared with TextUtils.equals, where two nulls count as equal. The four flags
     * are compared directly. id, type, displayNumber and normalizedNumber are not compared, so two
     * settings with different numbers but the same carrier and flags return true. A null argument
     * throws.
     */
    public boolean isContentEqual(TextSetting textSetting) {
        return TextUtils.equals(carrier, textSetting.getCarrier())
                && generalEmailsEnabled == textSetting.generalEmailsEnabled
                && remindersEnabled == textSetting.remindersEnabled
                && schedulingRepliesEnabled == textSetting.schedulingRepliesEnabled
                && schedulingRequestsEnabled == textSetting.schedulingRequestsEnabled;
    }

    public boolean isGeneralEmailsEnabled() {
        return generalEmailsEnabled;
    }

    public boolean isRemindersEnabled() {
        return remindersEnabled;
    }

    public boolean isSchedulingRepliesEnabled() {
        return schedulingRepliesEnabled;
    }

    public boolean isSchedulingRequestsEnabled() {
        return schedulingRequestsEnabled;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setGeneralEmailsEnabled(boolean generalEmailsEnabled) {
        this.generalEmailsEnabled = generalEmailsEnabled;
    }

    /**
     * Stores the id in the base class and in the local field. The Parcel constructor and copyFrom
     * call this instead of assigning the field, so getId and the base class agree.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    /**
     * Settings take nothing from a parent, so the parent is ignored.
     */
    @Override
    public void setParent(Parent parent) {
        // noop
    }

    public void setRemindersEnabled(boolean remindersEnabled) {
        this.remindersEnabled = remindersEnabled;
    }

    public void setSchedulingRepliesEnabled(boolean schedulingRepliesEnabled) {
        this.schedulingRepliesEnabled = schedulingRepliesEnabled;
    }

    public void setSchedulingRequestsEnabled(boolean schedulingRequestsEnabled) {
        this.schedulingRequestsEnabled = schedulingRequestsEnabled;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TextSetting{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", carrier='" + carrier + '\'' +
                ", displayNumber='" + displayNumber + '\'' +
                ", generalEmailsEnabled=" + generalEmailsEnabled +
                ", normalizedNumber='" + normalizedNumber + '\'' +
                ", remindersEnabled=" + remindersEnabled +
                ", schedulingRepliesEnabled=" + schedulingRepliesEnabled +
                ", schedulingRequestsEnabled=" + schedulingRequestsEnabled +
                '}';
    }

    /**
     * Write order is id, type, carrier, displayNumber, a flag, normalizedNumber, then three flags.
     * Each boolean is written as byte 1 for true and 0 for false. The Parcel constructor reads in
     * this exact order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
        out.writeString(carrier);
        out.writeString(displayNumber);
        out.writeByte((byte) (generalEmailsEnabled ? 1 : 0));
        out.writeString(normalizedNumber);
        out.writeByte((byte) (remindersEnabled ? 1 : 0));
        out.writeByte((byte) (schedulingRepliesEnabled ? 1 : 0));
        out.writeByte((byte) (schedulingRequestsEnabled ? 1 : 0));
    }

    /**
     * Android uses this to rebuild instances from a Parcel, passing each Parcel to the private
     * constructor.
     */
    public static final Parcelable.Creator<TextSetting> CREATOR
            = new Parcelable.Creator<TextSetting>() {
        public TextSetting createFromParcel(Parcel in) {
            return new TextSetting(in);
        }

        public TextSetting[] newArray(int size) {
            return new TextSetting[size];
        }
    };

    /**
     * Leaves the strings null, the flags false and the id 0 until setters or copyFrom fill them.
     */
    public TextSetting() {}

    /**
     * Reads fields in the order writeToParcel wrote them. A flag byte of 1 becomes true and any
     * other byte false.
     */
    private TextSetting(Parcel in) {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.carrier = in.readString();
        this.displayNumber = in.readString();
        this.generalEmailsEnabled = in.readByte() == 1;
        this.normalizedNumber = in.readString();
        this.remindersEnabled = in.readByte() == 1;
        this.schedulingRepliesEnabled = in.readByte() == 1;
        this.schedulingRequestsEnabled = in.readByte() == 1;
    }
}
