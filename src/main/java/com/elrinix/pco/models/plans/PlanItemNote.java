/*
 * Models a note on a plan item, tied to a category by id and name, that can be parceled, copied
 * and compared. For comparison its identity is the category id from getCompareId. getItemId gives
 * the note's own id, and isContentEqual looks only at the note text. newPlanItemNote builds a
 * blank note with the default id, and setId keeps the BaseModel id and the local id in step.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.ComparableModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class PlanItemNote extends BaseModel implements Parcelable, Copyable<PlanItemNote>,
                                ComparableModel<PlanItemNote> {

    public static final String TYPE = "ItemNote";

    /**
     * Id that newPlanItemNote gives to each note it creates.
     */
    public static final int PLAN_ITEM_NOTE_DEFAULT_ID = -1;

    public static PlanItemNote newPlanItemNote() {
        PlanItemNote planItemNote = new PlanItemNote();
        planItemNote.setId(PLAN_ITEM_NOTE_DEFAULT_ID);
        planItemNote.setNote("");
        return planItemNote;
    }

    public static final Parcelable.Creator<PlanItemNote> CREATOR
            = new Parcelable.Creator<PlanItemNote>() {
        @Override
        public PlanItemNote createFromParcel(Parcel in) {
            return new PlanItemNote(in);
        }

        @Override
        public PlanItemNote[] newArray(int size) {
            return new PlanItemNote[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The comparison identity is the category id, not the note id, so two notes in the same
     * category share a compare id.
     */
    @Override
    public int getCompareId() {
        return categoryId;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Writes both the BaseModel id and the local field read by getId and getItemId.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public int getItemId() {
        return id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void setParent(Parent parent) {
        // noop
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PlanItemNote{" +
                "id=" + id +
                ", categoryName='" + categoryName + '\'' +
                ", note='" + note + '\'' +
                ", categoryId=" + categoryId +
                '}';
    }

    /**
     * Writes id, categoryName, note and categoryId in the order the Parcel constructor reads them.
     * type is not written, so it is null on a rebuilt note.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryName);
        dest.writeString(note);
        dest.writeInt(categoryId);
    }

    public PlanItemNote() {
        super();
    }

    /**
     * Copies all five fields, type included, and uses setId so the base id follows.
     */
    @Override
    public void copyFrom(PlanItemNote other) {
        this.setId(other.getId());
        this.type = other.getType();
        this.categoryName = other.getCategoryName();
        this.note = other.getNote();
        this.categoryId = other.getCategoryId();
    }

    /**
     * TextUtils.equals treats two nulls as equal and null against text as unequal. Id and category
     * are ignored, so notes with the same text in different categories count as equal in content.
     */
    @Override
    public boolean isContentEqual(PlanItemNote other) {
        return TextUtils.equals(note, other.getNote());
    }

    private PlanItemNote(Parcel in) {
        this();
        setId(in.readInt());
        categoryName = in.readString();
        note = in.readString();
        categoryId = in.readInt();
    }

    private int id;
    private String categoryName;
    private String note;
    private int categoryId;
    private String type;
}
