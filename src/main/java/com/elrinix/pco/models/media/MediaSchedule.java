/*
 * Model for a media schedule entry that stores plan, service type and media identifiers alongside
 * the date strings it receives. It plugs into the BaseModel hierarchy by overriding getType,
 * setType, setId and setParent, and it can be written to and rebuilt from an Android Parcel. The
 * Parcel round trip depends on writeToParcel and the private Parcel constructor handling the nine
 * fields in exactly the same order and with the same read and write types.
 */
package com.elrinix.pco.models.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class MediaSchedule extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private String planDates;
    private String planShortDates;
    private String planSortDate;
    private String serviceTypeName;
    private int planId;
    private int serviceTypeId;
    private int mediaId;

    public MediaSchedule() {
    }

    public int getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPlanDates() {
        return planDates;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanShortDates() {
        return planShortDates;
    }

    public String getPlanSortDate() {
        return planSortDate;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    @Override
    public void setId(int id) {
        // Also forwards the id to BaseModel's setId, so the base class copy and the local field
        // stay equal whenever this setter is used.
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setPlanDates(String planDates) {
        this.planDates = planDates;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanShortDates(String planShortDates) {
        this.planShortDates = planShortDates;
    }

    public void setPlanSortDate(String planSortDate) {
        this.planSortDate = planSortDate;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public String toString() {
        return "MediaSchedule{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", planDates='" + planDates + '\'' +
                ", planShortDates='" + planShortDates + '\'' +
                ", planSortDate='" + planSortDate + '\'' +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                ", mediaId=" + mediaId +
                '}';
    }


    /**
     * Only the parent's id is kept, and it overwrites mediaId; a null parent throws
     * NullPointerException on getId.
     */
    @Override
    public void setParent(Parent parent) {
        mediaId = parent.getId();
    }

    /**
     * Zero means the written contents contain no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here is the wire format: four ints and five strings interleaved as id, type,
        // four date and name strings, then planId, serviceTypeId, mediaId.
        out.writeInt(id);
        out.writeString(type);
        out.writeString(planDates);
        out.writeString(planShortDates);
        out.writeString(planSortDate);
        out.writeString(serviceTypeName);
        out.writeInt(planId);
        out.writeInt(serviceTypeId);
        out.writeInt(mediaId);
    }

    /**
     * Android locates this through reflection by the exact field name CREATOR, so it must stay
     * public, static and named as is.
     */
    public static final Parcelable.Creator<MediaSchedule> CREATOR
            = new Parcelable.Creator<MediaSchedule>() {
        public MediaSchedule createFromParcel(Parcel in) {
            return new MediaSchedule(in);
        }

        public MediaSchedule[] newArray(int size) {
            return new MediaSchedule[size];
        }
    };

    private MediaSchedule(Parcel in) {
        // Runs the no-arg constructor first, then reads id through setId so BaseModel also
        // receives it.
        this();
        setId(in.readInt());
        // Remaining reads mirror writeToParcel; if one field were skipped, every later read would
        // shift, e.g. planId would receive serviceTypeId's value.
        type = in.readString();
        planDates = in.readString();
        planShortDates = in.readString();
        planSortDate = in.readString();
        serviceTypeName = in.readString();
        planId = in.readInt();
        serviceTypeId = in.readInt();
        mediaId = in.readInt();
    }

}
