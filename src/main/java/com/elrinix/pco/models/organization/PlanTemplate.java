/*
 * Holds a plan template's id, type label and name, and carries them between Android components as
 * a Parcel. writeToParcel writes id, type and name in that order, and the private Parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanTemplate extends BaseModel implements Parcelable {

    public static final String TYPE = "PlanTemplate";

    private int id;
    private String type;
    private String name;

    public int getId() {
        return id;
    }

    /**
     * Sets both the base model's id and the local id, so both always agree.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PlanTemplate() {
        super();
    }

    @Override
    public String toString() {
        return "PlanTemplate{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Ignores the parent; nothing here depends on it.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
    }

    /**
     * The id is restored through setId, so the base model's id matches after unparcelling.
     */
    private PlanTemplate(Parcel in) {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<PlanTemplate> CREATOR = new Parcelable.Creator<PlanTemplate>() {
        public PlanTemplate createFromParcel(Parcel source) {
            return new PlanTemplate(source);
        }

        public PlanTemplate[] newArray(int size) {
            return new PlanTemplate[size];
        }
    };
}
