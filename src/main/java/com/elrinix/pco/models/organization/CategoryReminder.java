/*
 * Parcelable pair of a category id and an int index, with no BaseModel parent or id. Values are
 * set through setters, and the Parcel form is the two ints in declaration order.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryReminder implements Parcelable {

    private int categoryId;
    private int index;

    public CategoryReminder() {

    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getIndex() {
        return index;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "CategoryReminder [categoryId=" + categoryId + ", index=" + index + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // categoryId is written before index, matching the reads in the Parcel constructor.
        out.writeInt(categoryId);
        out.writeInt(index);
    }

    public static final Parcelable.Creator<CategoryReminder> CREATOR
            = new Parcelable.Creator<CategoryReminder>() {
        public CategoryReminder createFromParcel(Parcel in) {
            return new CategoryReminder(in);
        }

        public CategoryReminder[] newArray(int size) {
            return new CategoryReminder[size];
        }
    };

    /**
     * Reads categoryId then index; reversing either side would swap the two values silently, since
     * both are ints.
     */
    private CategoryReminder(Parcel in) {
        this();
        categoryId = in.readInt();
        index = in.readInt();
    }

}
