/*
 * Holds a decline reason for a schedule, with an id, type and parent id, and can be passed through
 * Android parcels. The static factory fills in only the reason, and setParent copies the parent's
 * id. The parcel carries the reason alone, so after a round trip the other fields come back at
 * their defaults.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class ScheduleDecline extends BaseModel implements Parcelable {

    private int id;

    private String type;

    private int parentId;

    private String reason;

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public String getType() {
        return type;
    }

    @Override
    public void setParent(Parent parent) {
        // Keeps only the parent's id, not the parent itself; a null parent throws
        // NullPointerException.
        parentId = parent.getId();
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ScheduleDecline{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", parentId=" + parentId +
                ", reason='" + reason + '\'' +
                '}';
    }

    public static final String TYPE = "ScheduleDecline";

    /**
     * Builds a decline with just the reason set; id, type and parentId stay 0, null and 0.
     */
    public static ScheduleDecline newScheduleDecline(String declineReason) {
        ScheduleDecline decline = new ScheduleDecline();
        decline.setReason(declineReason);
        return decline;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly this one string back.
        dest.writeString(reason);
    }

    public ScheduleDecline() { /* no op */ }

    private ScheduleDecline(Parcel in) {
        this();
        reason = in.readString();
    }

    public static final Parcelable.Creator<ScheduleDecline> CREATOR
            = new Parcelable.Creator<ScheduleDecline>() {
        public ScheduleDecline createFromParcel(Parcel in) {
            return new ScheduleDecline(in);
        }

        public ScheduleDecline[] newArray(int size) {
            return new ScheduleDecline[size];
        }
    };
}
