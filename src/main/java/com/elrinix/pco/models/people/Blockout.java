/*
 * Data model for a person's blockout: a time range with a reason, a description, repeat settings,
 * a sharing flag and timestamps, with all dates kept as unparsed strings. An instance is built in
 * one of three ways: field by field through setters, by copying an AvailabilityConflict with
 * createFromAvailabilityConflict, or from a Parcel through CREATOR. writeToParcel and the private
 * Parcel constructor share one field order, which must stay identical on both sides because Parcel
 * reads are positional. The BaseModel hooks setId, setParent and setType supply the id, the owning
 * person and the type.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class Blockout extends BaseModel implements Parcelable {

    public static final String TYPE = "Blockout";

    private String type;

    private int id;

    private int personId;

    private int organizationId;

    private String createdAt;

    private String description;

    private String endsAt;

    private String reason;

    /**
     * The four repeat fields are plain strings that are copied and parcelled as they are; no code
     * here interprets them.
     */
    private String repeatFrequency;

    private String repeatInterval;

    private String repeatPeriod;

    private String repeatUntil;

    private String settings;

    private boolean share;

    private String startsAt;

    private String timeZone;

    private String updatedAt;

    // correlates a list of blockouts
    private String groupIdentifier;

    /**
     * Copies every field of the conflict onto a new Blockout through the setters, so setId also
     * records the id in BaseModel; a null conflict throws NullPointerException.
     */
    public static Blockout createFromAvailabilityConflict(AvailabilityConflict conflict) {
        Blockout blockout = new Blockout();
        blockout.setType(conflict.getType());
        blockout.setId(conflict.getId());
        blockout.setPersonId(conflict.getPersonId());
        blockout.setOrganizationId(conflict.getOrganizationId());
        blockout.setCreatedAt(conflict.getCreatedAt());
        blockout.setDescription(conflict.getDescription());
        blockout.setEndsAt(conflict.getEndsAt());
        blockout.setReason(conflict.getReason());
        blockout.setRepeatFrequency(conflict.getRepeatFrequency());
        blockout.setRepeatInterval(conflict.getRepeatInterval());
        blockout.setRepeatPeriod(conflict.getRepeatPeriod());
        blockout.setRepeatUntil(conflict.getRepeatUntil());
        blockout.setSettings(conflict.getSettings());
        blockout.setShare(conflict.isShare());
        blockout.setStartsAt(conflict.getStartsAt());
        blockout.setTimeZone(conflict.getTimeZone());
        blockout.setUpdatedAt(conflict.getUpdatedAt());
        // Carrying groupIdentifier over lets the copy be matched to its group again, for example
        // through BlockoutGroup.findBlockoutGroup.
        blockout.setGroupIdentifier(conflict.getGroupIdentifier());
        return blockout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public String getReason() {
        return reason;
    }

    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }

    public String getRepeatPeriod() {
        return repeatPeriod;
    }

    public String getRepeatUntil() {
        return repeatUntil;
    }

    public String getSettings() {
        return settings;
    }

    public boolean isShare() {
        return share;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps BaseModel's id and the local id field equal; the Parcel constructor and
     * createFromAvailabilityConflict both go through here so BaseModel receives the id.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Records the parent's id as the owning personId; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.personId = parent.getId();
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public void setRepeatInterval(String repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setRepeatPeriod(String repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public void setRepeatUntil(String repeatUntil) {
        this.repeatUntil = repeatUntil;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    @Override
    public String toString() {
        return "Blockout{" +
                "type='" + type + '\'' +
                ", id=" + id +
                ", personId=" + personId +
                ", organizationId=" + organizationId +
                ", createdAt='" + createdAt + '\'' +
                ", description='" + description + '\'' +
                ", endsAt='" + endsAt + '\'' +
                ", reason='" + reason + '\'' +
                ", repeatFrequency='" + repeatFrequency + '\'' +
                ", repeatInterval='" + repeatInterval + '\'' +
                ", repeatPeriod='" + repeatPeriod + '\'' +
                ", repeatUntil='" + repeatUntil + '\'' +
                ", settings='" + settings + '\'' +
                ", share=" + share +
                ", startsAt='" + startsAt + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", groupIdentifier='" + groupIdentifier + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order from type to groupIdentifier, with share as a
        // single byte; the Parcel constructor must read the same sequence, or every later field
        // would be read from the wrong position.
        dest.writeString(type);
        dest.writeInt(id);
        dest.writeInt(personId);
        dest.writeInt(organizationId);
        dest.writeString(createdAt);
        dest.writeString(description);
        dest.writeString(endsAt);
        dest.writeString(reason);
        dest.writeString(repeatFrequency);
        dest.writeString(repeatInterval);
        dest.writeString(repeatPeriod);
        dest.writeString(repeatUntil);
        dest.writeString(settings);
        // True becomes 1 and false becomes 0; reading compares the byte with 1.
        dest.writeByte((byte) (share ? 1 : 0));
        dest.writeString(startsAt);
        dest.writeString(timeZone);
        dest.writeString(updatedAt);
        dest.writeString(groupIdentifier);
    }

    /**
     * No-argument constructor for building through setters; the Parcel constructor calls it first.
     */
    public Blockout() {
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; id goes through setId so
     * BaseModel's copy is set too, while personId and the other fields are assigned directly
     * without touching BaseModel.
     */
    private Blockout(Parcel in) {
        this();
        type = in.readString();
        setId(in.readInt());
        personId = in.readInt();
        organizationId = in.readInt();
        createdAt = in.readString();
        description = in.readString();
        endsAt = in.readString();
        reason = in.readString();
        repeatFrequency = in.readString();
        repeatInterval = in.readString();
        repeatPeriod = in.readString();
        repeatUntil = in.readString();
        settings = in.readString();
        share = in.readByte() == 1;
        startsAt = in.readString();
        timeZone = in.readString();
        updatedAt = in.readString();
        groupIdentifier = in.readString();
    }

    /**
     * Creator Android uses to turn a parcel back into a Blockout and to allocate Blockout arrays
     * of a given size, each slot null.
     */
    public static final Parcelable.Creator<Blockout> CREATOR = new Parcelable.Creator<Blockout>() {
        public Blockout createFromParcel(Parcel in) {
            return new Blockout(in);
        }

        public Blockout[] newArray(int size) {
            return new Blockout[size];
        }
    };
}
