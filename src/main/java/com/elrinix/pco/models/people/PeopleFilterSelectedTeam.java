/*
 * Holds one chosen team for a people filter, keeping the team's id and name and the id and name of
 * its service type. It implements Parcelable so Android components can pass it around. It follows
 * the same pattern as PeopleFilterSelectedPosition but has no position fields and no leader flag.
 * The create factory builds an instance through the setters, and writeToParcel and the private
 * Parcel constructor must handle the four fields in the same order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

public class PeopleFilterSelectedTeam implements Parcelable {

    private int teamId;
    private String teamName;
    private int serviceTypeId;
    private String serviceTypeName;

    /**
     * Stores the four arguments as given. Nulls and zero ids are accepted without checks.
     */
    public static PeopleFilterSelectedTeam create(int teamId, String teamName, int serviceTypeId,
                                                  String serviceTypeName) {
        PeopleFilterSelectedTeam psft = new PeopleFilterSelectedTeam();
        psft.setTeamId(teamId);
        psft.setTeamName(teamName);
        psft.setServiceTypeId(serviceTypeId);
        psft.setServiceTypeName(serviceTypeName);
        return psft;
    }

    public PeopleFilterSelectedTeam() {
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

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "PeopleFilterSelectedTeam{" +
                "teamId=" + teamId +
                ", teamName='" + teamName + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two int/String pairs. The constructor below reads them back positionally, so
        // adding, removing or reordering a write here needs the same change there. Otherwise later
        // fields are read from the wrong offsets.
        dest.writeInt(teamId);
        dest.writeString(teamName);
        dest.writeInt(serviceTypeId);
        dest.writeString(serviceTypeName);
    }

    /**
     * The Parcelable contract requires this static CREATOR field. createFromParcel delegates to
     * the private constructor.
     */
    public static final Creator<PeopleFilterSelectedTeam> CREATOR = new Creator<PeopleFilterSelectedTeam>() {

        @Override
        public PeopleFilterSelectedTeam createFromParcel(Parcel in) {
            return new PeopleFilterSelectedTeam(in);
        }

        @Override
        public PeopleFilterSelectedTeam[] newArray(int size) {
            return new PeopleFilterSelectedTeam[size];
        }
    };

    /**
     * Reachable only through CREATOR. It reads teamId, teamName, serviceTypeId and serviceTypeName
     * in the order writeToParcel wrote them.
     */
    private PeopleFilterSelectedTeam(Parcel in) {
        this();
        teamId = in.readInt();
        teamName = in.readString();
        serviceTypeId = in.readInt();
        serviceTypeName = in.readString();
    }
}
