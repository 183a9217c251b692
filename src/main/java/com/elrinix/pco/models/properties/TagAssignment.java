/*
 * Models a set of tags assigned under one parent, kept only as that parent's id. A factory wraps
 * an existing tag list, and the whole assignment, including every `Tag` and its group, can be
 * written to and restored from a `Parcel` in a fixed field order.
 */
package com.elrinix.pco.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class TagAssignment extends BaseModel implements Parcelable {

    public static final String TYPE = "TagAssignment";

    public static TagAssignment newTagAssignment(List<Tag> tags) {
        // The given list is stored as is, not copied, so later changes to the caller's list show
        // up here. The id, type and parent id keep their defaults.
        TagAssignment tagAssignment = new TagAssignment();
        tagAssignment.setTags(tags);
        return tagAssignment;
    }

    private int id;
    private String type;
    private int parentId;
    /**
     * The list starts empty so that the `Parcel` constructor has one to fill.
     */
    private List<Tag> tags = new ArrayList<>();

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public List<Tag> getTags() {
        return tags;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {
        this.parentId = parent.getId();
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TagAssignment{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", tags=" + tags +
                '}';
    }

    public static final Parcelable.Creator<TagAssignment> CREATOR = new Parcelable.Creator<TagAssignment>() {
        @Override
        public TagAssignment createFromParcel(Parcel in) {
            return new TagAssignment(in);
        }

        @Override
        public TagAssignment[] newArray(int size) {
            return new TagAssignment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order is id, type, parent id, then the tag list. The constructor reads them in this
        // same order.
        out.writeInt(id);
        out.writeString(type);
        out.writeInt(parentId);
        out.writeTypedList(tags);
    }

    public TagAssignment() {

    }

    private TagAssignment(Parcel in) {
        this();
        // Using `setId` also sets the `BaseModel` id, not just this class's field.
        setId(in.readInt());
        type = in.readString();
        parentId = in.readInt();
        // Each tag is rebuilt with `Tag.CREATOR`, which restores its nested group as well.
        in.readTypedList(tags, Tag.CREATOR);
    }

}
