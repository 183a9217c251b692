/*
 * Gson-mapped summary of a plan's live session: service type, plan id and titles, dates, chat room
 * and a live value, all kept as plain ints and strings. It also travels between Android components
 * as a Parcelable. writeToParcel and the private Parcel constructor must walk the eight fields in
 * the same order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PlanLiveInfo implements Parcelable {

    @SerializedName("service_type_id")
    private int serviceTypeId;

    @SerializedName("service_type_name")
    private String serviceTypeName;

    @SerializedName("plan_id")
    private int planId;

    @SerializedName("plan_title")
    private String planTitle;

    @SerializedName("plan_series_title")
    private String planSeriesTitle;

    @SerializedName("plan_dates")
    private String planDates;

    @SerializedName("chat_room")
    private String chatRoom;

    /**
     * Held as a String, not a parsed object.
     */
    @SerializedName("live")
    private String live;



    /**
     * No-arg constructor used by the Parcel constructor through this().
     */
    public PlanLiveInfo() {
    }

    public int describeContents() {
        return 0;
    }

    public String getChatRoom() {
        return chatRoom;
    }

    public String getLive() {
        return live;
    }

    public String getPlanDates() {
        return planDates;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanSeriesTitle() {
        return planSeriesTitle;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public void setChatRoom(String chatRoom) {
        this.chatRoom = chatRoom;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public void setPlanDates(String planDates) {
        this.planDates = planDates;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanSeriesTitle(String planSeriesTitle) {
        this.planSeriesTitle = planSeriesTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    @Override
    public String toString() {
        return "PlanLiveInfo [serviceTypeId=" + serviceTypeId +
                ", serviceTypeName=" + serviceTypeName + ", planId=" +
                planId + ", planTitle=" + planTitle + ", planSeriesTitle=" +
                planSeriesTitle + ", planDates=" + planDates + ", chatRoom=" +
                chatRoom + ", live=" + live + "]";
    }

    /**
     * Field order here is the wire format: two ints and six strings, interleaved as written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serviceTypeId);
        dest.writeString(serviceTypeName);
        dest.writeInt(planId);
        dest.writeString(planTitle);
        dest.writeString(planSeriesTitle);
        dest.writeString(planDates);
        dest.writeString(chatRoom);
        dest.writeString(live);
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping two string reads would silently put values
     * in the wrong fields.
     */
    private PlanLiveInfo(Parcel in) {
        this();
        this.serviceTypeId = in.readInt();
        this.serviceTypeName = in.readString();
        this.planId = in.readInt();
        this.planTitle = in.readString();
        this.planSeriesTitle = in.readString();
        this.planDates = in.readString();
        this.chatRoom = in.readString();
        this.live = in.readString();
    }

    /**
     * Creator Android uses to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<PlanLiveInfo> CREATOR
            = new Parcelable.Creator<PlanLiveInfo>() {
        public PlanLiveInfo createFromParcel(Parcel in) {
            return new PlanLiveInfo(in);
        }

        public PlanLiveInfo[] newArray(int size) {
            return new PlanLiveInfo[size];
        }
    };

}
