/*
 * Holds one note on a plan, with its category name, id and sequence, the note text and the plan
 * id. setParent fills planId from a parent's id, and the object is also a Parcelable. The Parcel
 * constructor reads the seven fields in the order writeToParcel writes them.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PlanNote extends BaseModel implements Parcelable {

    public static final String TYPE = "PlanNote";

    private int id;
    private String type;

    private String categoryName;
    private int categorySequence;
    private String note;
    private int planId;
    private int categoryId;

    public PlanNote() {

    }

    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategorySequence() {
        return categorySequence;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public int getPlanId() {
        return planId;
    }

    public String getType() {
        return type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySequence(int categorySequence) {
        this.categorySequence = categorySequence;
    }

    /**
     * Updates BaseModel's id as well as the local field.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Copies the parent's id into planId; a null parent throws NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.planId = parent.getId();
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Leaves type out of the text.
     */
    public String toString() {
        return "PlanNote{" +
                "id=" + id +
                ", categoryName='" + categoryName + '\'' +
                ", categorySequence=" + categorySequence +
                ", note='" + note + '\'' +
                ", planId=" + planId +
                ", categoryId=" + categoryId +
                '}';
    }

    /**
     * Field order here is the wire format read back by the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(categoryName);
        dest.writeInt(categorySequence);
        dest.writeString(note);
        dest.writeInt(planId);
        dest.writeInt(categoryId);
    }

    /**
     * this() runs first, then setId so BaseModel's id is restored along with the local one.
     */
    private PlanNote(Parcel in) {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.categoryName = in.readString();
        this.categorySequence = in.readInt();
        this.note = in.readString();
        this.planId = in.readInt();
        this.categoryId = in.readInt();
    }

    public static final Parcelable.Creator<PlanNote> CREATOR
            = new Parcelable.Creator<PlanNote>() {
        public PlanNote createFromParcel(Parcel in) {
            return new PlanNote(in);
        }

        public PlanNote[] newArray(int size) {
            return new PlanNote[size];
        }
    };


}
