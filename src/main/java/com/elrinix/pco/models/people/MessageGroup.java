/*
 * Holds a message group's id, type, creation time, sender address, message count, message type,
 * subject, system flag and uuid, and parcels them for Android. copyFrom overwrites every stored
 * field from another group and goes through setId, so the base class id follows too. The Parcel
 * constructor reads fields in the order that writeToParcel writes them, so the two lists must
 * change together. setParent ignores its argument.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

public class MessageGroup extends BaseModel implements Parcelable, Copyable<MessageGroup> {

    public static final Parcelable.Creator<MessageGroup> CREATOR = new Parcelable.Creator<MessageGroup>() {
        @Override
        public MessageGroup createFromParcel(Parcel in) {
            return new MessageGroup(in);
        }

        @Override
        public MessageGroup[] newArray(int size) {
            return new MessageGroup[size];
        }
    };

    private String id;
    private String type;
    private String createdAt;
    private String fromAddress;
    private int messageCount;
    private String messageType;
    private String subject;
    /**
     * Parceled as one byte, 1 for true and 0 for false.
     */
    private boolean systemMessage;
    private String uuid;

    public MessageGroup() {
    }

    private MessageGroup(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        createdAt = in.readString();
        fromAddress = in.readString();
        messageCount = in.readInt();
        messageType = in.readString();
        subject = in.readString();
        systemMessage = in.readByte() == 1;
        uuid = in.readString();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getId() {
        return id;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSubject() {
        return subject;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getType() {
        return type;
    }


    public boolean isIdAString() {
        return true;
    }

    public boolean isSystemMessage() {
        return systemMessage;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    /**
     * Updates both the base class id and this class's own id field.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSystemMessage(boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    /**
     * Ignores the parent; this class keeps no link to one.
     */
    @Override
    public void setParent(Parent parent) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor, or fields come back shifted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(type);
        parcel.writeString(createdAt);
        parcel.writeString(fromAddress);
        parcel.writeInt(messageCount);
        parcel.writeString(messageType);
        parcel.writeString(subject);
        parcel.writeByte(systemMessage ? (byte) 1 : (byte) 0);
        parcel.writeString(uuid);
    }

    @Override
    public String toString() {
        return "MessageGroup{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                ", messageCount=" + messageCount +
                ", messageType='" + messageType + '\'' +
                ", subject='" + subject + '\'' +
                ", systemMessage=" + systemMessage +
                ", uuid='" + uuid + '\'' +
                '}';
    }

    /**
     * Copies every field from the given group into this one and replaces the current values,
     * including with nulls. The argument must not be null. The id goes through setId so that the
     * base class stays in step.
     */
    public void copyFrom(MessageGroup copyFrom) {
        setId(copyFrom.getId());
        this.type = copyFrom.getType();
        this.createdAt = copyFrom.getCreatedAt();
        this.fromAddress = copyFrom.getFromAddress();
        this.messageCount = copyFrom.getMessageCount();
        this.messageType = copyFrom.getMessageType();
        this.subject = copyFrom.getSubject();
        this.systemMessage = copyFrom.isSystemMessage();
        this.uuid = copyFrom.getUuid();
    }
}
