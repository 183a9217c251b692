/*
 * Represents one attendance record: a string id, check-in event and event-period ids, the check-in
 * time as text, and the plan time and plan person it belongs to. Three static helpers search a
 * list of records, either by plan time (an existence test or the first match) or by plan person
 * (all matches). writeToParcel and the private Parcel constructor share one field order. The
 * transient apiLink is still written to and read from the Parcel.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class Attendance extends BaseModel implements Parcelable {
    private String id;
    private String type;
    private String checkInsEventId;
    private String checkInsEventPeriodId;
    private String checkedInAt;
    private int planTimeId;
    private int planPersonId;

    // links
    private transient String apiLink;

    /**
     * Stops at the first record whose plan time id matches and returns true. A null or empty list,
     * or no match, returns false. A null element in the list would throw.
     */
    public static boolean attendanceExistsForPlanTime(int planTimeId, List<Attendance> attendances) {
        if (attendances == null) return false;
        boolean attendanceExists = false;
        for (Attendance attendance : attendances) {
            if (attendance.getPlanTimeId() == planTimeId) {
                attendanceExists = true;
                break;
            }
        }

        return attendanceExists;
    }

    /**
     * Returns the first matching record in list order, or null when the list is null or nothing
     * matches. For example, with plan time ids [3, 5, 5] and a query of 5, the second element is
     * returned.
     */
    public static Attendance findAttendanceForPlanTime(int planTimeId, List<Attendance> attendances) {
        if (attendances == null) return null;

        Attendance timeMatchingAttendance = null;
        for (Attendance attendance : attendances) {
            if (attendance.getPlanTimeId() == planTimeId) {
                timeMatchingAttendance = attendance;
                break;
            }
        }

        return timeMatchingAttendance;
    }

    /**
     * Collects every record with the given plan person id into a new list, keeping the input
     * order. A null or empty input returns a new empty list, never null, so callers can iterate
     * without checking.
     */
    public static List<Attendance> findAttendancesForTeamMember(int planPersonId, List<Attendance> attendances) {
        List<Attendance> attendancesForTeamMember = new ArrayList<Attendance>();
        if (attendances == null || attendances.size() <= 0) return attendancesForTeamMember;

        for (Attendance attendance : attendances) {
            if (attendance.getPlanPersonId() == planPersonId) {
                attendancesForTeamMember.add(attendance);
            }
        }

        return attendancesForTeamMember;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getApiLink() {
        return apiLink;
    }

    public String getCheckInsEventId() {
        return checkInsEventId;
    }

    public String getCheckInsEventPeriodId() {
        return checkInsEventPeriodId;
    }

    public String getCheckedInAt() {
        return checkedInAt;
    }

    public String getId() {
        return id;
    }

    public int getPlanPersonId() {
        return planPersonId;
    }

    public int getPlanTimeId() {
        return planTimeId;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Reports that the id is held as a String, which matches the setId(String) override below.
     */
    @Override
    public boolean isIdAString() {
        return true;
    }

    public void setApiLink(String apiLink) {
        this.apiLink = apiLink;
    }

    public void setCheckInsEventId(String checkInsEventId) {
        this.checkInsEventId = checkInsEventId;
    }

    public void setCheckInsEventPeriodId(String checkInsEventPeriodId) {
        this.checkInsEventPeriodId = checkInsEventPeriodId;
    }

    public void setCheckedInAt(String checkedInAt) {
        this.checkedInAt = checkedInAt;
    }

    /**
     * Stores the id in the base class and in the local field, so getId and the base class agree.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Attendance takes nothing from a parent, so the parent is ignored.
     */
    @Override
    public void setParent(Parent parent) {
        // noop
    }

    public void setPlanPersonId(int planPersonId) {
        this.planPersonId = planPersonId;
    }

    public void setPlanTimeId(int planTimeId) {
        this.planTimeId = planTimeId;
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Attendance{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", checkInsEventId='" + checkInsEventId + '\'' +
                ", checkInsEventPeriodId='" + checkInsEventPeriodId + '\'' +
                ", checkedInAt='" + checkedInAt + '\'' +
                ", planTimeId=" + planTimeId +
                ", planPersonId=" + planPersonId +
                ", apiLink='" + apiLink + '\'' +
                '}';
    }

    /**
     * Write order is id, type, the two event ids, checkedInAt, planTimeId, planPersonId, then
     * apiLink. The Parcel constructor must read in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(type);
        out.writeString(checkInsEventId);
        out.writeString(checkInsEventPeriodId);
        out.writeString(checkedInAt);
        out.writeInt(planTimeId);
        out.writeInt(planPersonId);
        out.writeString(apiLink);
    }

    public static final Parcelable.Creator<Attendance> CREATOR
            = new Parcelable.Creator<Attendance>() {
        public Attendance createFromParcel(Parcel in) {
            return new Attendance(in);
        }

        public Attendance[] newArray(int size) {
            return new Attendance[size];
        }
    };

    /**
     * Leaves the strings null and both int ids 0 until they are set.
     */
    public Attendance() {}

    /**
     * Reads fields in the order writeToParcel wrote them. The id goes through setId so the base
     * class is updated as well.
     */
    private Attendance(Parcel in) {
        this();
        setId(in.readString());
        this.type = in.readString();
        this.checkInsEventId = in.readString();
        this.checkInsEventPeriodId = in.readString();
        this.checkedInAt = in.readString();
        this.planTimeId = in.readInt();
        this.planPersonId = in.readInt();
        this.apiLink = in.readString();

    }
}
