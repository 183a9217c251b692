/*
 * A plain parcelable record that ties an item, given by its id and type string, to a field id and
 * an option id. It has no Gson annotations, so values are set through the setters or restored from
 * a `Parcel`, whose write and read orders must match.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

public class Property implements Parcelable {

    /**
     * The item is identified by the pair `itemId` and `itemType`; `fieldId` and `optionId` give
     * the chosen value for that item.
     */
    private int itemId;
    private String itemType;
    private int fieldId;
    private int optionId;

    public int getFieldId() {
        return fieldId;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    @Override
    public String toString() {
        return "Property{" +
                "itemId=" + itemId +
                ", itemType='" + itemType + '\'' +
                ", fieldId=" + fieldId +
                ", optionId=" + optionId +
                '}';
    }

    public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is item id, item type, field id, option id. The private constructor reads them
        // back in this exact order.
        out.writeInt(itemId);
        out.writeString(itemType);
        out.writeInt(fieldId);
        out.writeInt(optionId);
    }

    public Property() {

    }

    /**
     * Only `CREATOR` calls this constructor, which mirrors the field order of `writeToParcel`.
     */
    private Property(Parcel in) {
        this();
        itemId = in.readInt();
        itemType = in.readString();
        fieldId = in.readInt();
        optionId = in.readInt();
    }
}
