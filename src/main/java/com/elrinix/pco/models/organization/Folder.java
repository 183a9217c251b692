/*
 * Minimal model with an int id and a type string in the BaseModel hierarchy, carrying no further
 * folder data. setId forwards the id to BaseModel, setParent does nothing, and the Parcel form is
 * the id int then the type string.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class Folder extends BaseModel implements Parcelable {

    /**
     * Public type string constant; the type field is set separately and not checked against it.
     */
    public static final String TYPE = "Folder";

    private int id;
    private String type;

    public Folder() {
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
        // Updates BaseModel's id as well as the local field, so the two stay equal.
        super.setId(id);
        this.id = id;
    }

    public void setParent(Parent parent) {

    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Folder{" +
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

    public static final Parcelable.Creator<Folder> CREATOR
            = new Parcelable.Creator<Folder>() {
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    /**
     * Restores id through setId so the base class also receives it, then reads type, matching
     * writeToParcel's order.
     */
    private Folder(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
    }

}
