/*
 * Describes a plan item note category: its ordering, display flags, owning ministry and service
 * type ids, and a local excluded flag. It carries all of these through Android Parcels. setId
 * keeps BaseModel's id and the local copy equal, and the Parcel constructor goes through setId so
 * both are restored. writeToParcel and the Parcel constructor share one field order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanItemNoteCategory extends BaseModel implements Parcelable {
    private int id;
    private String type;
    private boolean sticky;
    private boolean displayAsColumn;
    private int sequence;
    private int ministryId;
    private int serviceTypeId;
    private String name;

    /**
     * transient keeps this flag out of Java serialization and, by default, out of Gson mapping, so
     * it starts false on each parsed object; writeToParcel still carries it.
     */
    private transient boolean excluded = false;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isDisplayAsColumn() {
        return displayAsColumn;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getSequence() {
        return sequence;
    }

    public int getMinistryId() {
        return ministryId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setDisplayAsColumn(boolean displayAsColumn) {
        this.displayAsColumn = displayAsColumn;
    }

    public void setParent(Parent parent) {
        this.ministryId = parent.getId();
        this.serviceTypeId = parent.getId();
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setMinistryId(int ministryId) {
        this.ministryId = ministryId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public String toString() {
        return "PlanItemNoteCategory{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", sticky=" + sticky +
                ", displayAsColumn=" + displayAsColumn +
                ", sequence=" + sequence +
                ", ministryId=" + ministryId +
                ", serviceTypeId=" + serviceTypeId +
                ", name='" + name + '\'' +
                ", excluded=" + excluded +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nine values go out in a fixed order, with booleans as 1/0 bytes; the Parcel constructor
        // reads them back in the same order, so any change must be made in both places.
        out.writeInt(id);
        out.writeString(type);
        out.writeByte((byte) (sticky ? 1 : 0));
        out.writeByte((byte) (displayAsColumn ? 1 : 0));
        out.writeInt(sequence);
        out.writeInt(ministryId);
        out.writeInt(serviceTypeId);
        out.writeString(name);
        out.writeByte((byte) (excluded ? 1 : 0));
    }

    public PlanItemNoteCategory() {

    }

    private PlanItemNoteCategory(Parcel in) {
        this();
        // Going through setId rather than assigning the field restores the BaseModel id too.
        setId(in.readInt());
        type = in.readString();
        sticky = in.readByte() == 1;
        displayAsColumn = in.readByte() == 1;
        sequence = in.readInt();
        ministryId = in.readInt();
        serviceTypeId = in.readInt();
        name = in.readString();
        // excluded survives parceling even though it is transient, because the parcel format is
        // written by hand here.
        excluded = in.readByte() == 1;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PlanItemNoteCategory> CREATOR = new Parcelable.Creator<PlanItemNoteCategory>() {
        public PlanItemNoteCategory createFromParcel(Parcel in) {
            return new PlanItemNoteCategory(in);
        }

        public PlanItemNoteCategory[] newArray(int size) {
            return new PlanItemNoteCategory[size];
        }
    };


}
