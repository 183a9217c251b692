package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A plan template that a new plan can be made from: its id and name.
 */
public class NewPlanTemplate implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public NewPlanTemplate() {

    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name is what a template list shows.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    private NewPlanTemplate(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<NewPlanTemplate> CREATOR = new Parcelable.Creator<NewPlanTemplate>() {
        @Override
        public NewPlanTemplate createFromParcel(Parcel source) {
            return new NewPlanTemplate(source);
        }

        @Override
        public NewPlanTemplate[] newArray(int size) {
            return new NewPlanTemplate[size];
        }
    };
}
