/*
 * Minimal model that holds only an int id and a type string in the BaseModel hierarchy. setId
 * keeps BaseModel's copy in step and setParent ignores its argument. It round-trips through an
 * Android Parcel as an int followed by a string.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class ExtendedTeam extends BaseModel implements Parcelable {

    /**
     * Public type string constant; setType stores whatever it is given and does not compare it
     * with this.
     */
    public static final String TYPE = "ExtendedTeam";

    private int id;
    private String type;

    public ExtendedTeam() {
        super();
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public void setId(int id) {
        // Passes the id to BaseModel before storing it locally, and the Parcel constructor relies
        // on this by calling setId.
        super.setId(id);
        this.id = id;
    }

    /**
     * Has an empty body, so no parent data is kept.
     */
    public void setParent(Parent parent) {

    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ExtendedTeam{" +
                "id=" + id +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
    }

    public static final Parcelable.Creator<ExtendedTeam> CREATOR
            = new Parcelable.Creator<ExtendedTeam>() {
        public ExtendedTeam createFromParcel(Parcel in) {
            return new ExtendedTeam(in);
        }

        public ExtendedTeam[] newArray(int size) {
            return new ExtendedTeam[size];
        }
    };

    /**
     * Reads the int id through setId, then the type string, in the order writeToParcel writes
     * them.
     */
    private ExtendedTeam(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
    }

}
