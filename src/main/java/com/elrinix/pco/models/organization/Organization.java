package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * Organization model filled through the BaseModel setters and passed between components as a
 * Parcelable. Its id is stored both here and in BaseModel, and setId keeps the two equal.
 */
public class Organization extends BaseModel implements Parcelable {

    private int id;
    private String type;
    private boolean beta;
    private String name;
    private String ownerName;
    private boolean musicStandEnabled;
    private boolean projectorEnabled;
    private boolean ccliConnected;
    private int secret;
    private int dateFormat;
    private boolean twentyFourHourTime;
    private int totalSongs;
    private int totalPeople;
    /**
     * Starts as an empty list because the Parcel constructor reads service types into this
     * existing list with readTypedList. setServiceTypes may later replace it with another list or
     * with null.
     */
    private List<ServiceType> serviceTypes = new ArrayList<>();
    private String timeZone;
    private int legacyId;
    private int peopleAllowed;
    private int peopleRemaining;
    private boolean rehearsalMixEnabled;
    private boolean rehearsalPackConnected;

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The parent is ignored; an organization takes no id or reference from it.
     */
    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * @return the ownerName
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * @return the musicStandEnabled
     */
    public boolean isMusicStandEnabled() {
        return musicStandEnabled;
    }

    /**
     * @return the projectorEnabled
     */
    public boolean isProjectorEnabled() {
        return projectorEnabled;
    }

    /**
     * @return the ccliConnected
     */
    public boolean isCcliConnected() {
        return ccliConnected;
    }

    /**
     * @return the secret
     */
    public int getSecret() {
        return secret;
    }

    /**
     * @return the dateFormat
     */
    public int getDateFormat() {
        return dateFormat;
    }

    /**
     * @return the twentyFourHourTime
     */
    public boolean isTwentyFourHourTime() {
        return twentyFourHourTime;
    }

    /**
     * @return the totalSongs
     */
    public int getTotalSongs() {
        return totalSongs;
    }

    /**
     * @return the totalPeople
     */
    public int getTotalPeople() {
        return totalPeople;
    }

    /**
     * @return the beta
     */
    public boolean isBeta() {
        return beta;
    }

    /**
     * @return the List<ServiceType>
     */
    public List<ServiceType> getServiceTypes() {
        // Returns the live list, not a copy. Changes made by a caller show up in this organization
        // and in the next parcel write.
        return serviceTypes;
    }

    /**
     * @return the timeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @return the legacyId
     */
    public int getLegacyId() {
        return legacyId;
    }

    /**
     * @return the peopleAllowed
     */
    public int getPeopleAllowed() {
        return peopleAllowed;
    }

    /**
     * @return the peopleRemaining
     */
    public int getPeopleRemaining() {
        return peopleRemaining;
    }

    /**
     * @return the rehearsalMixEnabled
     */
    public boolean isRehearsalMixEnabled() {
        return rehearsalMixEnabled;
    }

    /**
     * @return the rehearsalPackConnected
     */
    public boolean isRehearsalPackConnected() {
        return rehearsalPackConnected;
    }

    /**
     * @param id the id to set
     */
    @Override
    public void setId(int id) {
        // BaseModel is updated first so it holds the same id. Both copies must stay equal, which
        // is why the Parcel constructor also goes through setId.
        super.setId(id);
        this.id = id;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param ownerName the ownerName to set
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * @param musicStandEnabled the musicStandEnabled to set
     */
    public void setMusicStandEnabled(boolean musicStandEnabled) {
        this.musicStandEnabled = musicStandEnabled;
    }

    /**
     * @param projectorEnabled the projectorEnabled to set
     */
    public void setProjectorEnabled(boolean projectorEnabled) {
        this.projectorEnabled = projectorEnabled;
    }

    /**
     * @param ccliConnected the ccliConnected to set
     */
    public void setCcliConnected(boolean ccliConnected) {
        this.ccliConnected = ccliConnected;
    }

    /**
     * @param secret the secret to set
     */
    public void setSecret(int secret) {
        this.secret = secret;
    }

    /**
     * @param format the dateFormat to set
     */
    public void setDateFormat(int format) {
        dateFormat = format;
    }

    /**
     * @param twentyFourHourTime the twentyFourHourTime to set
     */
    public void setTwentyFourHourTime(boolean twentyFourHourTime) {
        this.twentyFourHourTime = twentyFourHourTime;
    }

    /**
     * @param totalSongs the totalSongs to set
     */
    public void setTotalSongs(int totalSongs) {
        this.totalSongs = totalSongs;
    }

    /**
     * @param totalPeople the totalPeople to set
     */
    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }

    /**
     * @param beta the beta to set
     */
    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    /**
     * @param serviceTypesList the List<ServiceType> to set
     */
    public void setServiceTypes(List<ServiceType> serviceTypesList) {
        this.serviceTypes = serviceTypesList;
    }

    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @param legacyId the legacyId to set
     */
    public void setLegacyId(int legacyId) {
        this.legacyId = legacyId;
    }

    /**
     * @param peopleAllowed the peopleAllowed to set
     */
    public void setPeopleAllowed(int peopleAllowed) {
        this.peopleAllowed = peopleAllowed;
    }

    /**
     * @param peopleRemaining the peopleRemaining to set
     */
    public void setPeopleRemaining(int peopleRemaining) {
        this.peopleRemaining = peopleRemaining;
    }

    /**
     * @param rehearsalMixEnabled
     *            the rehearsalMixEnabled to set
     */
    public void setRehearsalMixEnabled(boolean rehearsalMixEnabled) {
        this.rehearsalMixEnabled = rehearsalMixEnabled;
    }

    /**
     * @param rehearsalPackConnected
     *            the rehearsalPackConnected to set
     */
    public void setRehearsalPackConnected(boolean rehearsalPackConnected) {
        this.rehearsalPackConnected = rehearsalPackConnected;
    }

    /**
     * @param serviceType the ServiceType to add
     */
    public void addServiceType(ServiceType serviceType) {
        // The list may have been replaced with null (e.g. by deserialization or setServiceTypes)
        if (serviceTypes == null) {
            serviceTypes = new ArrayList<>();
        }
        serviceTypes.add(serviceType);
    }

    @Override
    public String toString() {
        return "Organization{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", beta=" + beta +
                ", name='" + name + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", musicStandEnabled=" + musicStandEnabled +
                ", projectorEnabled=" + projectorEnabled +
                ", ccliConnected=" + ccliConnected +
                ", secret=" + secret +
                ", dateFormat=" + dateFormat +
                ", twentyFourHourTime=" + twentyFourHourTime +
                ", totalSongs=" + totalSongs +
                ", totalPeople=" + totalPeople +
                ", serviceTypes=" + serviceTypes +
                ", timeZone='" + timeZone + '\'' +
                ", legacyId=" + legacyId +
                ", peopleAllowed=" + peopleAllowed +
                ", peopleRemaining=" + peopleRemaining +
                ", rehearsalMixEnabled=" + rehearsalMixEnabled +
                ", rehearsalPackConnected=" + rehearsalPackConnected +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is the wire format and must match the Parcel constructor exactly. Booleans are
     * written as one byte, 1 or 0, and service types as a typed list between totalPeople and
     * timeZone.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(type);
        out.writeByte((byte) (beta ? 1 : 0));
        out.writeString(name);
        out.writeString(ownerName);
        out.writeByte((byte) (musicStandEnabled ? 1 : 0));
        out.writeByte((byte) (projectorEnabled ? 1 : 0));
        out.writeByte((byte) (ccliConnected ? 1 : 0));
        out.writeInt(secret);
        out.writeInt(dateFormat);
        out.writeByte((byte) (twentyFourHourTime ? 1 : 0));
        out.writeInt(totalSongs);
        out.writeInt(totalPeople);
        out.writeTypedList(serviceTypes);
        out.writeString(timeZone);
        out.writeInt(legacyId);
        out.writeInt(peopleAllowed);
        out.writeInt(peopleRemaining);
        out.writeByte((byte) (rehearsalMixEnabled ? 1 : 0));
        out.writeByte((byte) (rehearsalPackConnected ? 1 : 0));
    }

    /**
     * Leaves every field at its default except serviceTypes, which the field initializer sets to
     * an empty list.
     */
    public Organization() {

    }

    private Organization(Parcel in) {
        this();
        // Uses setId rather than a plain field write, so BaseModel's id is restored as well.
        setId(in.readInt());
        type = in.readString();
        beta = in.readByte() == 1;
        name = in.readString();
        ownerName = in.readString();
        musicStandEnabled = in.readByte() == 1;
        projectorEnabled = in.readByte() == 1;
        ccliConnected = in.readByte() == 1;
        secret = in.readInt();
        dateFormat = in.readInt();
        twentyFourHourTime = in.readByte() == 1;
        totalSongs = in.readInt();
        totalPeople = in.readInt();
        // Fills the list created by the field initializer, rebuilding each item with
        // ServiceType.CREATOR. The list must be non-null when this runs.
        in.readTypedList(serviceTypes, ServiceType.CREATOR);
        timeZone = in.readString();
        legacyId = in.readInt();
        peopleAllowed = in.readInt();
        peopleRemaining = in.readInt();
        rehearsalMixEnabled = in.readByte() == 1;
        rehearsalPackConnected = in.readByte() == 1;
    }

    /**
     * Android uses this creator to rebuild Organization objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Organization> CREATOR = new Parcelable.Creator<Organization>() {
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
