/*
 * Describes how a team is assigned for one time: the time id, the team id, an assignedTo mode
 * string, and the list of regular service time ids included. The static factory chooses the mode
 * from a service type string. setParent takes the time id from the parent, and copyFrom copies
 * into an existing instance. Parcel writing and reading share one field order. The list starts as
 * an empty ArrayList that copyFrom and the Parcel constructor fill in place, while the setter and
 * the factory replace it with the caller's list.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Copyable;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

public class MinistryTimeSplitTeamsAttributes extends BaseModel implements Parcelable, Copyable<MinistryTimeSplitTeamsAttributes> {

    /**
     * Fixed type name for this model; getType returns the separate type field.
     */
    public static final String TYPE = "SplitTeamRehearsalAssignment";

    private int id;
    private String type;
    private int timeId;
    private int teamId;
    private String assignedTo; // "team" or "time_preferences"
    /**
     * Starts as an empty, non-null list so the Parcel constructor and copyFrom can add into it
     * directly.
     */
    private List<Integer> includedRegularServiceTimes = new ArrayList<>();

    /**
     * "service" maps to "team", and "rehearsal" or "other" map to "time_preferences". Any other
     * string leaves assignedTo null, and a null serviceType throws because equals is called on it.
     * The given list is stored as is, not copied, so later changes to the caller's list show here.
     * id and type keep their defaults.
     */
    public static MinistryTimeSplitTeamsAttributes newMinistryTimeSplitTeamsAttributes(int timeId, int teamId, String serviceType, List<Integer> includedRegularServiceTimes) {
        MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes = new MinistryTimeSplitTeamsAttributes();
        ministryTimeSplitTeamsAttributes.setTimeId(timeId);
        ministryTimeSplitTeamsAttributes.setTeamId(teamId);
        if (serviceType.equals("service")) {
            ministryTimeSplitTeamsAttributes.setAssignedTo("team");
        } else if (serviceType.equals("rehearsal") || serviceType.equals("other")) {
            ministryTimeSplitTeamsAttributes.setAssignedTo("time_preferences");
        }
        ministryTimeSplitTeamsAttributes.setIncludedRegularServiceTimes(includedRegularServiceTimes);

        return ministryTimeSplitTeamsAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this object.
     */
    public List<Integer> getIncludedRegularServiceTimes() {
        return includedRegularServiceTimes;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getTimeId() {
        return timeId;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setIncludedRegularServiceTimes(List<Integer> includedRegularServiceTimes) {
        this.includedRegularServiceTimes = includedRegularServiceTimes;
    }

    /**
     * Overwrites timeId with the parent's id, replacing any value from setTimeId or the factory. A
     * null parent throws.
     */
    @Override
    public void setParent(Parent parent) {
        this.timeId = parent.getId();
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MinistryTimeSplitTeamsAttributes{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", timeId=" + timeId +
                ", teamId=" + teamId +
                ", assignedTo='" + assignedTo + '\'' +
                ", includedRegularServiceTimes=" + includedRegularServiceTimes +
                '}';
    }

    /**
     * Write order is id, type, timeId, teamId, assignedTo, then the list. The Parcel constructor
     * reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
        out.writeInt(timeId);
        out.writeInt(teamId);
        out.writeString(assignedTo);
        out.writeList(includedRegularServiceTimes);
    }

    public static final Parcelable.Creator<MinistryTimeSplitTeamsAttributes> CREATOR
            = new Parcelable.Creator<MinistryTimeSplitTeamsAttributes>() {
        public MinistryTimeSplitTeamsAttributes createFromParcel(Parcel in) {
            return new MinistryTimeSplitTeamsAttributes(in);
        }

        public MinistryTimeSplitTeamsAttributes[] newArray(int size) {
            return new MinistryTimeSplitTeamsAttributes[size];
        }
    };

    public MinistryTimeSplitTeamsAttributes() {}

    /**
     * Reads fields in write order. readList appends into the initially empty list, using the
     * Integer class loader to rebuild the elements.
     */
    private MinistryTimeSplitTeamsAttributes(Parcel in) {
        this();
        setId(in.readInt());
        this.type = in.readString();
        this.timeId = in.readInt();
        this.teamId = in.readInt();
        this.assignedTo = in.readString();
        in.readList(this.includedRegularServiceTimes, Integer.class.getClassLoader());
    }

    /**
     * Copies every field, with the id going through setId. The list contents are copied into this
     * object's own list by clear and addAll, so later changes to the source's list do not appear
     * here.
     */
    @Override
    public void copyFrom(MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes) {
        setId(ministryTimeSplitTeamsAttributes.getId());
        this.type = ministryTimeSplitTeamsAttributes.getType();
        this.timeId = ministryTimeSplitTeamsAttributes.getTimeId();
        this.teamId = ministryTimeSplitTeamsAttributes.getTeamId();
        this.assignedTo = ministryTimeSplitTeamsAttributes.getAssignedTo();
        this.includedRegularServiceTimes.clear();
        this.includedRegularServiceTimes.addAll(ministryTimeSplitTeamsAttributes.getIncludedRegularServiceTimes());
    }
}
