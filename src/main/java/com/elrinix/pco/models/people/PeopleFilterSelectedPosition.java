/*
 * Holds one chosen position for a people filter, along with the ids and names of its team and
 * service type and a team-leader flag, so it can be passed between Android components as a
 * Parcelable. The static create factory fills a fresh instance through the setters. writeToParcel
 * and the private Parcel constructor form a pair that must write and read the seven fields in
 * exactly the same order. The platform rebuilds instances through CREATOR, which calls that
 * constructor.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

public class PeopleFilterSelectedPosition implements Parcelable {

    /**
     * Each argument is stored as given through its setter, with no checks, so null names and zero
     * or negative ids pass straight through.
     */
    public static PeopleFilterSelectedPosition create(int positionId, String positionName, int teamId, String teamName,
                                                      int serviceTypeId, String serviceTypeName, boolean isTeamLeaderPosition) {
        PeopleFilterSelectedPosition psfc = new PeopleFilterSelectedPosition();
        psfc.setPositionId(positionId);
        psfc.setPositionName(positionName);
        psfc.setTeamId(teamId);
        psfc.setTeamName(teamName);
        psfc.setServiceTypeId(serviceTypeId);
        psfc.setServiceTypeName(serviceTypeName);
        psfc.setTeamLeaderPosition(isTeamLeaderPosition);
        return psfc;
    }

    private int positionId;
    private String positionName;
    private int teamId;
    private String teamName;
    private int serviceTypeId;
    private String serviceTypeName;
    /**
     * Written to the parcel as a single byte rather than a boolean, and read back by comparing
     * that byte with 1.
     */
    private boolean isTeamLeaderPosition;

    public PeopleFilterSelectedPosition() {}

    public int getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public boolean isTeamLeaderPosition() { return isTeamLeaderPosition; }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamLeaderPosition(boolean teamLeaderPosition) { isTeamLeaderPosition = teamLeaderPosition; }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "PeopleFilterSelectedPosition{" +
                "positionId=" + positionId +
                ", positionName='" + positionName + '\'' +
                ", teamId=" + teamId +
                ", teamName='" + teamName + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", isTeamLeaderPosition=" + isTeamLeaderPosition +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel records no field names, only a sequence of values, so this order must match the
        // reads in the Parcel constructor one for one. If, for example, teamId and positionId were
        // swapped here but not there, each id would be read back into the other field.
        dest.writeInt(positionId);
        dest.writeString(positionName);
        dest.writeInt(teamId);
        dest.writeString(teamName);
        dest.writeInt(serviceTypeId);
        dest.writeString(serviceTypeName);
        // true becomes byte 1 and false becomes byte 0.
        dest.writeByte((byte) (isTeamLeaderPosition ? 1 : 0));
    }

    /**
     * The platform looks this field up by the name CREATOR to rebuild instances from a parcel, and
     * newArray supplies typed arrays of the requested size.
     */
    public static final Creator<PeopleFilterSelectedPosition> CREATOR = new Creator<PeopleFilterSelectedPosition>() {

        @Override
        public PeopleFilterSelectedPosition createFromParcel(Parcel in) {
            return new PeopleFilterSelectedPosition(in);
        }

        @Override
        public PeopleFilterSelectedPosition[] newArray(int size) {
            return new PeopleFilterSelectedPosition[size];
        }
    };

    /**
     * Private, so the only way to reach it is CREATOR.createFromParcel, and the parcel's read
     * position must sit at the start of the data that writeToParcel produced.
     */
    private PeopleFilterSelectedPosition(Parcel in) {
        this();
        positionId = in.readInt();
        positionName = in.readString();
        teamId = in.readInt();
        teamName = in.readString();
        serviceTypeId = in.readInt();
        serviceTypeName = in.readString();
        // Any byte other than 1 reads as false. writeToParcel only ever writes 0 or 1.
        isTeamLeaderPosition = in.readByte() == 1;
    }
}
