/*
 * Holds one custom field definition, read from JSON by Gson through the `@SerializedName` keys,
 * together with the `Option` entries a user can pick from. It is also `Parcelable`, so it can be
 * passed between Android components. `writeToParcel` and the private `Parcel` constructor must
 * handle the same fields in the same order, because the parcel stores values by position and not
 * by name.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomField implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("allow_multiple_selections")
    private boolean allowMultipleSelections;

    @SerializedName("organization_id")
    private int organizationId;

    @SerializedName("ministry_group_id")
    private int ministryGroupId;

    @SerializedName("ministry_group_name")
    private String ministryGroupName;

    @SerializedName("name")
    private String name;

    @SerializedName("item_type")
    private String itemType;

    @SerializedName("type")
    private String type;

    @SerializedName("required")
    private boolean required;

    /**
     * The JSON key is "properties", not "options". The list starts empty so that the `Parcel`
     * constructor has a list for `readTypedList` to fill. When Gson builds the object through the
     * no-argument constructor and the key is absent, the list stays empty.
     */
    @SerializedName("properties")
    private List<Option> options = new ArrayList<>();

    public int getId() {
        return id;
    }

    public boolean isAllowMultipleSelections() {
        return allowMultipleSelections;
    }

    public String getItemType() {
        return itemType;
    }

    public String getMinistryGroupName() {
        return ministryGroupName;
    }

    public String getName() {
        return name;
    }

    public List<Option> getOptions() {
        return options;
    }

    public int getMinistryGroupId() {
        return ministryGroupId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setAllowMultipleSelections(boolean allowMultipleSelections) {
        this.allowMultipleSelections = allowMultipleSelections;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setMinistryGroupId(int ministryGroupId) {
        this.ministryGroupId = ministryGroupId;
    }

    public void setMinistryGroupName(String ministryGroupName) {
        this.ministryGroupName = ministryGroupName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CustomField{" +
                "id=" + id +
                ", allowMultipleSelections=" + allowMultipleSelections +
                ", organizationId=" + organizationId +
                ", ministryGroupId=" + ministryGroupId +
                ", ministryGroupName='" + ministryGroupName + '\'' +
                ", name='" + name + '\'' +
                ", itemType='" + itemType + '\'' +
                ", type='" + type + '\'' +
                ", required=" + required +
                ", options=" + options +
                '}';
    }

    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is id, multi-select flag, organization, ministry group id and name,
        // name, item type, type, required, then options. The constructor below reads them back in
        // that same order.
        out.writeInt(id);
        // A boolean is stored as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (allowMultipleSelections ? 1 : 0));
        out.writeInt(organizationId);
        out.writeInt(ministryGroupId);
        out.writeString(ministryGroupName);
        out.writeString(name);
        out.writeString(itemType);
        out.writeString(type);
        out.writeByte((byte) (required ? 1 : 0));
        // Each `Option` is written by its own `writeToParcel`, which includes its local `selected`
        // flag. Selection state therefore survives parceling even though Gson does not serialize
        // it.
        out.writeTypedList(options);
    }

    public CustomField() {

    }

    /**
     * This constructor is reached only through `CREATOR`. It reads the fields in exactly the order
     * `writeToParcel` wrote them, so adding a field means changing both places together.
     */
    private CustomField(Parcel in) {
        this();
        id = in.readInt();
        // Only a byte equal to 1 reads as true; any other value gives false.
        allowMultipleSelections = in.readByte() == 1;
        organizationId = in.readInt();
        ministryGroupId = in.readInt();
        ministryGroupName = in.readString();
        name = in.readString();
        itemType = in.readString();
        type = in.readString();
        required = (in.readByte() == 1);
        // Rebuilds each entry with `Option.CREATOR` into the list created by the field
        // initializer.
        in.readTypedList(options, Option.CREATOR);
    }

}
