/*
 * Models one scheduled use of a song: identifiers and names for its service type, plan,
 * arrangement and key, plus the plan sort date kept as the raw API string. The static
 * processSongScheduledInstancesUpcomingStatus sets the non-API upcoming flag for a whole list. It
 * parses that string through ApiDateUtils and compares it with the current time. The Parcelable
 * methods write and read every field, upcoming included, in one fixed order. The BaseModel
 * overrides mark the id as a string and keep the base id in step with the local one.
 */
package com.elrinix.pco.models.songs;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SongScheduledInstance extends BaseModel implements Parcelable {

    private String id;
    private String type;
    private int serviceTypeId;
    private String serviceTypeName;
    private int planId;
    private String planDates;
    private int arrangementId;
    private String arrangementName;
    private int keyId;
    private String keyName;
    private int songId;
    private String planSortDate;

    /************************
     * NON-API RELATED FIELDS
     ************************/

    private boolean upcoming;

    /**
     * Returns null when no sort date is stored. Otherwise it returns whatever
     * ApiDateUtils.parseApiDate yields for the raw string, so callers still have to check the
     * result for null.
     */
    private Date parsePlanSortDate() {
        if (planSortDate == null) {
            return null;
        } else {
            return ApiDateUtils.parseApiDate(planSortDate, Locale.US, true);
        }
    }

    /**
     * A null list is ignored. Each instance starts as upcoming and is marked not upcoming only
     * when its sort date parses and lies before the moment captured at the start of the call, so
     * instances with no usable date stay upcoming. Example: with now at noon on a given day, a
     * plan sorted at nine that morning ends up false, and one at three that afternoon stays true.
     */
    public static void processSongScheduledInstancesUpcomingStatus(List<SongScheduledInstance> ssis) {
        if(ssis != null) {
            // Captured once, so every instance in the list is compared against the same instant.
            Calendar now = Calendar.getInstance();
            // One Calendar is reused for every instance through setTime. Calendar.before compares
            // absolute milliseconds, so the GMT zone here does not change the result against the
            // local now.
            Calendar planDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"), Locale.US);
            for (SongScheduledInstance ssi : ssis) {
                // Set first, so a missing or unparseable date leaves the instance upcoming and any
                // earlier value is overwritten.
                ssi.setUpcoming(true);
                Date planSortDate = ssi.parsePlanSortDate();
                if (planSortDate != null) {
                    planDate.setTime(planSortDate);
                    if (planDate.before(now)) {
                        ssi.setUpcoming(false);
                    }
                }

            }
        }
    }




    /*************************
     * PARCELABLE FUNCTIONS
     *************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since a Parcel carries no
        // field names. Adding or moving a field means changing both methods.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(serviceTypeId);
        dest.writeString(serviceTypeName);
        dest.writeInt(planId);
        dest.writeString(planDates);
        dest.writeInt(arrangementId);
        dest.writeString(arrangementName);
        dest.writeInt(keyId);
        dest.writeString(keyName);
        dest.writeInt(songId);
        dest.writeString(planSortDate);
        // Stored as one byte, 1 for true and 0 for false, and read back by comparing with 1.
        dest.writeByte((byte) (upcoming ? 1 : 0));
    }

    public SongScheduledInstance() {

    }

    /**
     * Reads fields in the same order writeToParcel wrote them. The id goes through setId so the
     * BaseModel copy is also filled; the other fields are assigned directly.
     */
    private SongScheduledInstance(Parcel in) {
        this();
        setId(in.readString());
        type = in.readString();
        serviceTypeId = in.readInt();
        serviceTypeName = in.readString();
        planId = in.readInt();
        planDates = in.readString();
        arrangementId = in.readInt();
        arrangementName = in.readString();
        keyId = in.readInt();
        keyName = in.readString();
        songId = in.readInt();
        planSortDate = in.readString();
        upcoming = in.readByte() == 1;
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<SongScheduledInstance> CREATOR = new Parcelable.Creator<SongScheduledInstance>() {
        public SongScheduledInstance createFromParcel(Parcel in) {
            return new SongScheduledInstance(in);
        }

        public SongScheduledInstance[] newArray(int size) {
            return new SongScheduledInstance[size];
        }
    };


    /******************
     * BASE MODEL
     ******************/

    @Override
    public boolean isIdAString() {
        // Tells BaseModel that this model's id is a string.
        return true;
    }

    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * The parent is ignored; nothing is stored.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getPlanDates() {
        return planDates;
    }

    public void setPlanDates(String planDates) {
        this.planDates = planDates;
    }

    public int getArrangementId() {
        return arrangementId;
    }

    public void setArrangementId(int arrangementId) {
        this.arrangementId = arrangementId;
    }

    public String getArrangementName() {
        return arrangementName;
    }

    public void setArrangementName(String arrangementName) {
        this.arrangementName = arrangementName;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getPlanSortDate() {
        return planSortDate;
    }

    public void setPlanSortDate(String planSortDate) {
        this.planSortDate = planSortDate;
    }

    public boolean isUpcoming() {
        return upcoming;
    }

    public void setUpcoming(boolean upcoming) {
        this.upcoming = upcoming;
    }

    @Override
    public String toString() {
        return "SongScheduledInstance{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", planId=" + planId +
                ", planDates='" + planDates + '\'' +
                ", arrangementId=" + arrangementId +
                ", arrangementName='" + arrangementName + '\'' +
                ", keyId=" + keyId +
                ", keyName='" + keyName + '\'' +
                ", songId=" + songId +
                ", planSortDate='" + planSortDate + '\'' +
                ", upcoming=" + upcoming +
                '}';
    }
}
