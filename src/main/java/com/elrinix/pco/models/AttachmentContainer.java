/*
 * Wraps an Attachment together with the container name and id it is listed under, a header flag,
 * an arrangement id and a unique identifier string. It is Parcelable, but only containerName,
 * containerId, headerContainer and attachment are written and read, so after unparcelling
 * arrangementId is 0 and uniqueIdentifier is null. The static generateUniqueIdentifier builds
 * identifier strings from parts that callers may pass to the five-argument constructor.
 */
package com.elrinix.pco.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentContainer implements Parcelable {

    private String containerName;
    private int containerId;
    private boolean headerContainer;
    private Attachment attachment;
    private int arrangementId;
    private String uniqueIdentifier;

    // Wraps each part in ":" separators and joins them
    public static String generateUniqueIdentifier(String... str) {
        // For ("a", "b") the result is ":a::b:"; with no arguments it is an empty string, and a
        // null part is appended as "null".
        StringBuilder sb = new StringBuilder();
        for (String s : str) {
            sb.append(":").append(s).append(":");
        }
        return sb.toString();
    }

    public AttachmentContainer() {

    }

    public AttachmentContainer(String containerName, int containerId, boolean headerContainer, Attachment attachment) {
        // Leaves uniqueIdentifier null; arrangementId stays 0 in every constructor until
        // setArrangementId is called.
        this(containerName, containerId, headerContainer, null, attachment);
    }

    public AttachmentContainer(String containerName, int containerId, boolean headerContainer, String uniqueIdentifier, Attachment attachment) {
        this.containerName = containerName;
        this.containerId = containerId;
        this.headerContainer = headerContainer;
        this.uniqueIdentifier = uniqueIdentifier;
        this.attachment = attachment;
    }

    /**
     * Must read in the order writeToParcel writes; the nested attachment is rebuilt with
     * Attachment's class loader.
     */
    private AttachmentContainer(Parcel in) {
        this();
        containerName = in.readString();
        containerId = in.readInt();
        headerContainer = in.readByte() == 1;
        attachment = in.readParcelable(Attachment.class.getClassLoader());
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public boolean isHeaderContainer() {
        return headerContainer;
    }

    public void setHeaderContainer(boolean headerContainer) {
        this.headerContainer = headerContainer;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toString() {
        return "AttachmentContainer{" +
                "containerName='" + containerName + '\'' +
                ", containerId=" + containerId +
                ", headerContainer=" + headerContainer +
                ", attachment=" + attachment +
                ", arrangementId=" + arrangementId +
                ", uniqueIdentifier='" + uniqueIdentifier + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(containerName);
        dest.writeInt(containerId);
        dest.writeByte((byte) (headerContainer ? 1 : 0));
        dest.writeParcelable(attachment, flags);
    }

    /**
     * Required by Parcelable; delegates to the private Parcel constructor.
     */
    public static final Creator<AttachmentContainer> CREATOR = new Creator<AttachmentContainer>() {
        @Override
        public AttachmentContainer createFromParcel(Parcel in) {
            return new AttachmentContainer(in);
        }

        @Override
        public AttachmentContainer[] newArray(int size) {
            return new AttachmentContainer[size];
        }
    };
}
