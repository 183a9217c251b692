/*
 * Records whether the current person may edit or view a given person, keyed by a string id. It can
 * be duplicated in two ways: a Parcel round-trip through writeToParcel and CREATOR, or copyFrom
 * from another instance. Both paths set the id through setId, so the copy held in the base class
 * stays in step.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class PlanPersonPermissions extends BaseModel implements Parcelable, Copyable<PlanPersonPermissions> {

    private String type;

    private String id;

    private boolean currentPersonCanEditPerson;

    private boolean currentPersonCanViewPerson;

    public String getType() {
        return type;
    }

    /**
     * Always true, marking the id as a string.
     */
    public boolean isIdAString() {
        return true;
    }

    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * The parent argument is ignored.
     */
    public void setParent(Parent parent) {
        // do nothing
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public boolean isCurrentPersonCanEditPerson() {
        return currentPersonCanEditPerson;
    }

    public void setCurrentPersonCanEditPerson(boolean currentPersonCanEditPerson) {
        this.currentPersonCanEditPerson = currentPersonCanEditPerson;
    }

    public boolean isCurrentPersonCanViewPerson() {
        return currentPersonCanViewPerson;
    }

    public void setCurrentPersonCanViewPerson(boolean currentPersonCanViewPerson) {
        this.currentPersonCanViewPerson = currentPersonCanViewPerson;
    }


    @Override
    public String toString() {
        return "PlanPersonPermissions{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", currentPersonCanEditPerson=" + currentPersonCanEditPerson +
                ", currentPersonCanViewPerson=" + currentPersonCanViewPerson +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This class writes id before type, the reverse of the other Parcelable models here; the
        // Parcel constructor reads in the same id-then-type order, and the two must stay matched.
        out.writeString(id);
        out.writeString(type);
        // Each flag is a single byte, 1 for true and 0 for false; reading compares against 1.
        out.writeByte((byte) (currentPersonCanEditPerson ? 1 : 0));
        out.writeByte((byte) (currentPersonCanViewPerson ? 1 : 0));
    }

    public PlanPersonPermissions() {
        // do nothing
    }

    @Override
    public void copyFrom(PlanPersonPermissions src) {
        setId(src.getId());
        this.type = src.getType();
        this.currentPersonCanEditPerson = src.isCurrentPersonCanEditPerson();
        this.currentPersonCanViewPerson = src.isCurrentPersonCanViewPerson();
    }

    private PlanPersonPermissions(Parcel in) {
        this();
        // Read order mirrors writeToParcel: id, type, edit flag, view flag.
        setId(in.readString());
        type = in.readString();
        currentPersonCanEditPerson = in.readByte() == 1;
        currentPersonCanViewPerson = in.readByte() == 1;
    }


    /**
     * Android finds this static CREATOR to unparcel instances; newArray gives an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<PlanPersonPermissions> CREATOR
            = new Parcelable.Creator<PlanPersonPermissions>() {
        public PlanPersonPermissions createFromParcel(Parcel in) {
            return new PlanPersonPermissions(in);
        }

        public PlanPersonPermissions[] newArray(int size) {
            return new PlanPersonPermissions[size];
        }
    };
}
