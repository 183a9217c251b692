package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.organization.PlanTemplate;

/**
 * A plan template that a new plan can be made from: its id and name.
 */
public class NewPlanTemplate extends PlanTemplate {

    public NewPlanTemplate() {

    }

    /**
     * The name is what a template list shows.
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeString(getName());
    }

    private NewPlanTemplate(Parcel in) {
        setId(in.readInt());
        setName(in.readString());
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
