/*
 * Mutable model of one annotation: user and record ids, timestamps kept as strings, a user name, a
 * list of Drawing objects, an attachment id and a separate drawing count. It supports Parcelable.
 * The parcel constructor reads values in exactly the order writeToParcel writes them: two ints,
 * three strings, a typed list, a string and an int. A Parcel stores values by position, not by
 * name, so reordering either side misreads every later field.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Annotation implements Parcelable {


    private int id;
    private int userId;
    private String createdAt;
    private String updatedAt;
    private String userName;
    /**
     * Starts as an empty list so the parcel constructor has a list for readTypedList to fill.
     */
    private List<Drawing> drawings = new ArrayList<Drawing>();
    private String attachmentId;
    /**
     * Stored on its own and never derived from drawings.size(); the setters do not keep the two in
     * step.
     */
    private int drawingCount;


    public static final Parcelable.Creator<Annotation> CREATOR =
            new Parcelable.Creator<Annotation>() {

                @Override
                public Annotation createFromParcel(Parcel in) {
                    return new Annotation(in);
                }

                @Override
                public Annotation[] newArray(int size) {
                    return new Annotation[size];
                }
            };


    public Annotation() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Annotation(Parcel in) {
        this();
        id = in.readInt();
        userId = in.readInt();
        createdAt = in.readString();
        updatedAt = in.readString();
        userName = in.readString();
        // readTypedList reads the element count, then builds each Drawing through its CREATOR, so
        // Drawing's parcel format must match what writeTypedList wrote.
        in.readTypedList(drawings, Drawing.CREATOR);
        attachmentId = in.readString();
        drawingCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserName() {
        return userName;
    }

    public List<Drawing> getDrawings() {
        return drawings;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public int getDrawingsCount() {
        return drawingCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDrawings(List<Drawing> drawings) {
        this.drawings = drawings;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setDrawingsCount(int drawingCount) {
        this.drawingCount = drawingCount;
    }


    /**
     * Any field added here needs a read at the same position in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userId);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(userName);
        // Writes the list size and then each Drawing's own parcel form, which readTypedList reads
        // back in the constructor.
        dest.writeTypedList(drawings);
        dest.writeString(attachmentId);
        dest.writeInt(drawingCount);

    }

    @Override
    public String toString() {
        return "Annotation [id=" + id + ", userId=" + userId + ", createdAt="
                + createdAt + ", updatedAt=" + updatedAt + ", userName="
                + userName + ", drawings=" + drawings + ", attachmentId="
                + attachmentId + ", drawingCount=" + drawingCount + "]";
    }


}
