/*
 * Models one selectable choice belonging to a custom field, mapped from JSON by Gson and carried
 * between Android components as a `Parcel`. Two factory methods build extra "Any" and "None"
 * choices, marked by the fixed negative ids -1 and -2. A local `selected` flag is excluded from
 * JSON by `transient` but is still written to the parcel.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Option implements Parcelable {

    /**
     * These sentinel ids let callers recognise the synthetic options that the factories build;
     * they are -1 for "Any" and -2 for "None".
     */
    public static final int ANY_OPTION_ID = -1;
    private static final String ANY_OPTION_NAME = "Any";

    public static final int NONE_OPTION_ID = -2;
    private static final String NONE_OPTION_NAME = "None";

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("item_type")
    private String itemType;

    @SerializedName("custom_field_id")
    private int customFieldId;

    /**
     * Local selection state, not part of the serialized response
     */
    private transient boolean selected;

    /**
     * Builds a choice named "Any" with id -1 for the given field and item type. Its `selected`
     * flag starts as false.
     */
    public static Option createAnyOption(int customFieldId, String itemType) {
        Option anyOption = new Option();
        anyOption.setCustomFieldId(customFieldId);
        anyOption.setId(ANY_OPTION_ID);
        anyOption.setName(ANY_OPTION_NAME);
        anyOption.setItemType(itemType);
        return anyOption;
    }

    /**
     * Same as `createAnyOption`, but it builds a choice named "None" with id -2.
     */
    public static Option createNoneOption(int customFieldId, String itemType) {
        Option noneOption = new Option();
        noneOption.setCustomFieldId(customFieldId);
        noneOption.setId(NONE_OPTION_ID);
        noneOption.setName(NONE_OPTION_NAME);
        noneOption.setItemType(itemType);
        return noneOption;
    }

    public int getCustomFieldId() {
        return customFieldId;
    }

    public int getId() {
        return id;
    }

    public String getItemType() {
        return itemType;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCustomFieldId(int customFieldId) {
        this.customFieldId = customFieldId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Option{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", itemType='" + itemType + '\'' +
                ", customFieldId=" + customFieldId +
                ", selected=" + selected +
                '}';
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is id, name, item type, field id, then the selected byte. The `Parcel`
        // constructor must read them in this same sequence.
        out.writeInt(id);
        out.writeString(name);
        out.writeString(itemType);
        out.writeInt(customFieldId);
        out.writeByte((byte) (selected ? 1 : 0));
    }

    public Option() {

    }

    /**
     * Reads the fields back in the same order that `writeToParcel` used. Any selected byte other
     * than 1 gives false.
     */
    private Option(Parcel in) {
        this();
        id = in.readInt();
        name = in.readString();
        itemType = in.readString();
        customFieldId = in.readInt();
        selected = (in.readByte() == 1);
    }

}
