/*
 * Models a named group of tags with its selection rules (multiple selections allowed, required), a
 * folder name, a "tags for" string and a parent given as a type and id. It extends `BaseModel` and
 * routes id assignment through `setId` so that both copies of the id match. Parceling writes the
 * scalar fields and then the whole `Tag` list, and each tag writes its own group in turn, so the
 * write and read orders must stay aligned.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class TagGroup extends BaseModel implements Parcelable {

    private int id;
    private String type;

    private boolean allowMultipleSelections;

    private String name;
    private boolean required;

    private String serviceTypeFolderName;

    private String tagsFor;

    private String parentType;
    private int parentId;

    /**
     * Starts empty so that the `Parcel` constructor can fill it, and so that `getTags` returns an
     * empty list rather than null unless `setTags` is given null.
     */
    private List<Tag> tags = new ArrayList<>();

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isAllowMultipleSelections() {
        return allowMultipleSelections;
    }

    public String getName() {
        return name;
    }

    public String getParentType() {
        return parentType;
    }

    public int getParentId() {
        return parentId;
    }

    public String getServiceTypeFolderName() {
        return serviceTypeFolderName;
    }

    public boolean isRequired() {
        return required;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTagsFor() {
        return tagsFor;
    }

    public void setAllowMultipleSelections(boolean allowMultipleSelections) {
        this.allowMultipleSelections = allowMultipleSelections;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setParent(Parent parent) {
        this.parentType = parent.getType();
        this.parentId = parent.getId();
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setServiceTypeFolderName(String serviceTypeFolderName) {
        this.serviceTypeFolderName = serviceTypeFolderName;
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTagsFor(String tagsFor) {
        this.tagsFor = tagsFor;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TagGroup{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", allowMultipleSelections=" + allowMultipleSelections +
                ", name='" + name + '\'' +
                ", required=" + required +
                ", serviceTypeFolderName='" + serviceTypeFolderName + '\'' +
                ", tagsFor='" + tagsFor + '\'' +
                ", parentType='" + parentType + '\'' +
                ", parentId=" + parentId +
                ", tags=" + tags +
                '}';
    }

    public static final Parcelable.Creator<TagGroup> CREATOR = new Parcelable.Creator<TagGroup>() {
        @Override
        public TagGroup createFromParcel(Parcel in) {
            return new TagGroup(in);
        }

        @Override
        public TagGroup[] newArray(int size) {
            return new TagGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is id, type, multi-select byte, name, required byte, folder name, tags-for,
        // parent type, parent id, then the tags. The constructor must read them in this same
        // sequence.
        out.writeInt(id);
        out.writeString(type);
        out.writeByte((byte) (allowMultipleSelections ? 1 : 0));
        out.writeString(name);
        out.writeByte((byte) (required ? 1 : 0));
        out.writeString(serviceTypeFolderName);
        out.writeString(tagsFor);
        out.writeString(parentType);
        out.writeInt(parentId);
        // Each `Tag` is written by its own `writeToParcel`, which also writes that tag's
        // `tagGroup` field.
        out.writeTypedList(tags);
    }

    public TagGroup() {

    }

    /**
     * Reached only through `CREATOR`. It calls `setId` so that the `BaseModel` id is restored, and
     * it reads each byte flag as true only when it equals 1.
     */
    private TagGroup(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        allowMultipleSelections = (in.readByte() == 1);
        name = in.readString();
        required = (in.readByte() == 1);
        serviceTypeFolderName = in.readString();
        tagsFor = in.readString();
        parentType = in.readString();
        parentId = in.readInt();
        // The tags are rebuilt with `Tag.CREATOR` into the list created by the field initializer.
        in.readTypedList(tags, Tag.CREATOR);
    }

}
