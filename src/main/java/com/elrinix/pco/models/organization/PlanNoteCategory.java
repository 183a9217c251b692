/*
 * Holds a plan note category's id, sequence, name, ministry id and type string, and carries them
 * through Android Parcels in one fixed field order. setId mirrors the id into BaseModel, and
 * setParent takes the ministry id from the parent.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanNoteCategory extends BaseModel implements Parcelable {
    private int id;
    private int sequence;
    private String name;
    private int ministryId;

    private String type;

    /**
     * Public constant type name; this class never assigns it to the type field itself.
     */
    public static final String TYPE = "PlanNoteCategory";

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    public int getMinistryId() {
        return ministryId;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setId(int id) {
        // The superclass copy is set first so BaseModel and getId report the same id; the Parcel
        // constructor relies on this by calling setId.
        super.setId(id);
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParent(Parent parent) {
        // Only the ministry id is taken from the parent; a null parent throws NullPointerException
        // here.
        this.ministryId = parent.getId();
    }


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setMinistryId(int ministryId) {
        this.ministryId = ministryId;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return "PlanNoteCategory{" +
                "id=" + id +
                ", sequence=" + sequence +
                ", name='" + name + '\'' +
                ", ministryId=" + ministryId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The type string is written second and the Parcel constructor reads it second, so the two
        // sequences must stay aligned.
        out.writeInt(id);
        out.writeString(type);
        out.writeInt(sequence);
        out.writeString(name);
        out.writeInt(ministryId);
    }

    public PlanNoteCategory() {

    }

    private PlanNoteCategory(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        sequence = in.readInt();
        name = in.readString();
        ministryId = in.readInt();
    }

    public static final Parcelable.Creator<PlanNoteCategory> CREATOR = new Parcelable.Creator<PlanNoteCategory>() {
        public PlanNoteCategory createFromParcel(Parcel in) {
            return new PlanNoteCategory(in);
        }

        public PlanNoteCategory[] newArray(int size) {
            return new PlanNoteCategory[size];
        }
    };


}
