/*
 * Holds one conflict record for a plan person and can be passed between Android components as a
 * Parcel. The record has a string id, a conflict type, a global flag, a message, a preferred value
 * and two integer ids. Setters fill it, and writeToParcel flattens the fields in a fixed order.
 * CREATOR rebuilds an instance through the private Parcel constructor, which reads that same
 * order. The id is kept both here and in BaseModel, because setId writes to both.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanPersonConflictMetadata extends BaseModel implements Parcelable {

    /**
     * TYPE and BACKGROUND_CHECK_TYPE are plain string constants; nothing in this class compares
     * type or conflictType against them.
     */
    public static final String TYPE = "PlanPersonConflictMetadata";

    public static final String BACKGROUND_CHECK_TYPE = "BackgroundCheck";

    private String type;

    private String id;

    private String conflictType;

    private boolean globalConflict;

    private String message;

    private String preferred;

    private int lastSchedulePlanId;

    private int planPersonId;

    public String getType() {
        return type;
    }

    /**
     * Returns true for every instance, reporting that this model's id is a string, which matches
     * the String id field.
     */
    public boolean isIdAString() {
        return true;
    }

    /**
     * The parent passed in is ignored; this model keeps no reference to it.
     */
    public void setParent(Parent parent) {
        // do nothing
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Hands the id to BaseModel before keeping its own copy, so the base class and getId here hold
     * the same value; the Parcel constructor calls this method rather than assigning the field for
     * that reason.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getConflictType() {
        return conflictType;
    }

    public void setConflictType(String conflictType) {
        this.conflictType = conflictType;
    }

    public boolean isGlobalConflict() {
        return globalConflict;
    }

    public void setGlobalConflict(boolean globalConflict) {
        this.globalConflict = globalConflict;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPreferred() {
        return preferred;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }

    public int getLastSchedulePlanId() {
        return lastSchedulePlanId;
    }

    public void setLastSchedulePlanId(int lastSchedulePlanId) {
        this.lastSchedulePlanId = lastSchedulePlanId;
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    @Override
    public String toString() {
        return "PlanPersonConflictMetadata{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", conflictType='" + conflictType + '\'' +
                ", globalConflict='" + globalConflict + '\'' +
                ", message='" + message + '\'' +
                ", preferred='" + preferred + '\'' +
                ", lastSchedulePlanId=" + lastSchedulePlanId +
                ", planPersonId=" + planPersonId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format: the Parcel constructor must read the same eight values in
        // the same sequence, or every later field picks up the wrong data.
        out.writeString(type);
        out.writeString(id);
        out.writeString(conflictType);
        // The flag goes out as byte 1 for true and 0 for false; the reader treats only 1 as true.
        out.writeByte((byte) (globalConflict ? 1 : 0));
        out.writeString(message);
        out.writeString(preferred);
        out.writeInt(lastSchedulePlanId);
        out.writeInt(planPersonId);
    }

    public PlanPersonConflictMetadata() {
        // do nothing
    }

    private PlanPersonConflictMetadata(Parcel in) {
        this();
        type = in.readString();
        // Goes through setId instead of assigning the field so the base class receives the id too.
        setId(in.readString());
        conflictType = in.readString();
        // Any byte other than 1 reads back as false, matching the 1 or 0 written above.
        globalConflict = in.readByte() == 1;
        message = in.readString();
        preferred = in.readString();
        lastSchedulePlanId = in.readInt();
        planPersonId = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a Parcel; newArray
     * returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<PlanPersonConflictMetadata> CREATOR
            = new Parcelable.Creator<PlanPersonConflictMetadata>() {
        public PlanPersonConflictMetadata createFromParcel(Parcel in) {
            return new PlanPersonConflictMetadata(in);
        }

        public PlanPersonConflictMetadata[] newArray(int size) {
            return new PlanPersonConflictMetadata[size];
        }
    };
}
