/*
 * Models a single tag that belongs to a parent, stored as a type string and id, and that can carry
 * the `TagGroup` it is in. It extends `BaseModel` and keeps its id both there and in its own
 * field, so every id assignment goes through `setId`. It supports copying its values from another
 * `Tag`, and it parcels itself together with its group.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class Tag extends BaseModel implements Parcelable, Copyable<Tag> {

    private int id;
    private String type;
    private String name;
    private String parentType;
    private int parentId;

    private TagGroup tagGroup;

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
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

    public TagGroup getTagGroup() {
        return tagGroup;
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
        parentType = parent.getType();
        parentId = parent.getId();
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public void setTagGroup(TagGroup tagGroup) {
        this.tagGroup = tagGroup;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", parentType='" + parentType + '\'' +
                ", parentId=" + parentId +
                ", tagGroup=" + tagGroup +
                '}';
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
        out.writeString(name);
        out.writeString(parentType);
        out.writeInt(parentId);
        // The group is written as a nested parcelable. The constructor restores it with
        // `TagGroup`'s class loader.
        out.writeParcelable(tagGroup, flags);
    }

    public Tag() {

    }

    @Override
    public void copyFrom(Tag source) {
        setId(source.getId());
        this.type = source.getType();
        this.name = source.getName();
        this.parentType = source.getParentType();
        this.parentId = source.getParentId();
    }

    private Tag(Parcel in) {
        this();
        // Goes through `setId` rather than assigning the field directly, so that the `BaseModel`
        // id is restored too.
        setId(in.readInt());
        type = in.readString();
        name = in.readString();
        parentType = in.readString();
        parentId = in.readInt();
        tagGroup = in.readParcelable(TagGroup.class.getClassLoader());
    }
}
