/*
 * Represents one message to a person, with its group, sender, delivery and timing details stored
 * as strings, and parcels it for Android. Read state lives in readAt: isRead is true whenever
 * readAt is non-empty, and setMessageReadStatus either fills it with the current time or clears it
 * to an empty string. setId keeps the base class id in step with the local copy, and setParent
 * copies the parent's id into personId. The Parcel constructor reads fields in the order that
 * writeToParcel writes them. toPerson is not parceled, so it is null after a round trip.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.Date;

public class Message extends BaseModel implements Parcelable {

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    private String id;
    private String type;

    private int personId;

    private String messageGroupId;
    private int messageGroupCount;
    private String messageGroupSubject;

    private String appName;
    private String bouncedAt;
    private String createdAt;
    private String deliveryStatus;
    private String fileUrl;
    private String fromAddress;
    private String fromName;
    private String kind;
    private String readAt;
    private String rejectReason;
    private String rejectionNotificationSentAt;
    private String sentAt;
    private String subject;
    private String toAddresses;
    private int toPersonId;
    /**
     * Transient and left out of the parcel, so it must be set again with setToPerson after
     * unparceling.
     */
    transient private Person toPerson;

    /**
     * Builds a message known only by its id and owning person id; every other field stays null or
     * zero.
     */
    public static Message createMessage(String id, int personId) {
        Message message = new Message();
        message.setId(id);
        message.setPersonId(personId);
        return message;
    }

    private Message(Parcel in) {
        this();
        // Uses setId so that the base class also receives the id.
        setId(in.readString());
        type = in.readString();
        personId = in.readInt();
        messageGroupId = in.readString();
        messageGroupCount = in.readInt();
        messageGroupSubject = in.readString();
        appName = in.readString();
        bouncedAt = in.readString();
        createdAt = in.readString();
        deliveryStatus = in.readString();
        fileUrl = in.readString();
        fromAddress = in.readString();
        fromName = in.readString();
        kind = in.readString();
        readAt = in.readString();
        rejectReason = in.readString();
        rejectionNotificationSentAt = in.readString();
        sentAt = in.readString();
        subject = in.readString();
        toAddresses = in.readString();
        toPersonId = in.readInt();
    }

    public Message() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getMessageGroupId() {
        return messageGroupId;
    }

    public int getMessageGroupCount() {
        return messageGroupCount;
    }

    public String getMessageGroupSubject() {
        return messageGroupSubject;
    }

    public String getAppName() {
        return appName;
    }

    public String getBouncedAt() {
        return bouncedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public String getKind() {
        return kind;
    }

    public String getReadAt() {
        return readAt;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getRejectionNotificationSentAt() {
        return rejectionNotificationSentAt;
    }

    public String getSentAt() {
        return sentAt;
    }

    public String getSubject() {
        return subject;
    }

    public String getToAddresses() {
        return toAddresses;
    }

    public int getPersonId() {
        return personId;
    }

    public int getToPersonId() {
        return toPersonId;
    }

    public Person getToPerson() {
        return toPerson;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a message that was never read and one marked
     * unread both report false.
     */
    public boolean isRead() {
        return !TextUtils.isEmpty(readAt);
    }

    public boolean isIdAString() {
        return true;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBouncedAt(String bouncedAt) {
        this.bouncedAt = bouncedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMessageGroupCount(int messageGroupCount) {
        this.messageGroupCount = messageGroupCount;
    }

    public void setMessageGroupId(String messageGroupId) {
        this.messageGroupId = messageGroupId;
    }

    public void setMessageGroupSubject(String messageGroupSubject) {
        this.messageGroupSubject = messageGroupSubject;
    }

    /**
     * Marking a message read stores the current time as Date.toString() text, and isRead only
     * needs that text to be non-empty. Marking it unread stores "" rather than null, which isRead
     * also treats as unread.
     */
    public void setMessageReadStatus(boolean isRead) {
        if (isRead) {
            this.readAt = new Date().toString();
        } else {
            this.readAt = "";
        }
    }

    /**
     * Copies the parent's id into personId; the parent must not be null.
     */
    public void setParent(Parent parent) {
        this.personId = parent.getId();
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setRejectionNotificationSentAt(String rejectionNotificationSentAt) {
        this.rejectionNotificationSentAt = rejectionNotificationSentAt;
    }

    public void setSentAt(String sentAt) {
        this.sentAt = sentAt;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setToAddresses(String toAddresses) {
        this.toAddresses = toAddresses;
    }

    public void setToPerson(Person toPerson) {
        this.toPerson = toPerson;
    }

    public void setToPersonId(int toPersonId) {
        this.toPersonId = toPersonId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", messageGroupId=" + messageGroupId +
                ", messageGroupCount=" + messageGroupCount +
                ", messageGroupSubject='" + messageGroupSubject + '\'' +
                ", appName='" + appName + '\'' +
                ", bouncedAt='" + bouncedAt + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", deliveryStatus='" + deliveryStatus + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fromAddress='" + fromAddress + '\'' +
                ", fromName='" + fromName + '\'' +
                ", kind='" + kind + '\'' +
                ", readAt='" + readAt + '\'' +
                ", rejectReason='" + rejectReason + '\'' +
                ", rejectionNotificationSentAt='" + rejectionNotificationSentAt + '\'' +
                ", sentAt='" + sentAt + '\'' +
                ", subject='" + subject + '\'' +
                ", toAddresses='" + toAddresses + '\'' +
                ", toPersonId=" + toPersonId +
                ", toPerson=" + toPerson +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match the read at the same position in the Parcel constructor. toPerson
        // is deliberately left out of both.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(personId);
        dest.writeString(messageGroupId);
        dest.writeInt(messageGroupCount);
        dest.writeString(messageGroupSubject);
        dest.writeString(appName);
        dest.writeString(bouncedAt);
        dest.writeString(createdAt);
        dest.writeString(deliveryStatus);
        dest.writeString(fileUrl);
        dest.writeString(fromAddress);
        dest.writeString(fromName);
        dest.writeString(kind);
        dest.writeString(readAt);
        dest.writeString(rejectReason);
        dest.writeString(rejectionNotificationSentAt);
        dest.writeString(sentAt);
        dest.writeString(subject);
        dest.writeString(toAddresses);
        dest.writeInt(toPersonId);
    }
}
