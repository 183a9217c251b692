/*
 * Data model for one available signup, linking a person (personId) to a service type and an
 * organization, with a flag for whether signups are open. Values arrive through the setters,
 * including the BaseModel overrides setId, setParent and setType. As a Parcelable, the object can
 * cross Android component boundaries. writeToParcel and the private Parcel constructor must handle
 * the same fields in the same order, because a Parcel is read back by position. The type and the
 * two transient fields are not written, so an unparceled instance holds null or false for them.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class AvailableSignup extends BaseModel implements Parcelable {

    private String type;

    private int personId;

    private String serviceTypeName;

    private int serviceTypeId;

    private boolean signupsAvailable;

    private int organizationId;

    private String organizationName;

    private int id;

    /**
     * Marked transient and also left out of writeToParcel, so this flag survives neither Java
     * serialization nor a parcel round trip and must be set again through setLoggedInPerson.
     */
    private transient boolean isLoggedInPerson;

    private transient String householdMemberPhotoThumbnailUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public int getPersonId() {
        return personId;
    }

    public int getServiceTypeId() {
        return serviceTypeId;
    }

    public boolean isSignupsAvailable() {
        return signupsAvailable;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getId() {
        return id;
    }

    public boolean isLoggedInPerson() {
        return isLoggedInPerson;
    }

    public String getHouseholdMemberPhotoThumbnailUrl() {
        return householdMemberPhotoThumbnailUrl;
    }

    /**
     * Stores the id both in BaseModel, through super.setId, and in the local field that getId
     * returns, so the two always match.
     */
    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    /**
     * Takes the parent's id as personId and ignores any other parent data; a null parent throws
     * NullPointerException.
     */
    @Override
    public void setParent(Parent parent) {
        this.personId = parent.getId();
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public AvailableSignup() {
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setSignupsAvailable(boolean signupsAvailable) {
        this.signupsAvailable = signupsAvailable;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setLoggedInPerson(boolean loggedInPerson) {
        isLoggedInPerson = loggedInPerson;
    }

    public void setHouseholdMemberPhotoThumbnailUrl(String householdMemberPhotoThumbnailUrl) {
        this.householdMemberPhotoThumbnailUrl = householdMemberPhotoThumbnailUrl;
    }

    @Override
    public String toString() {
        return "AvailableSignup{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", personId=" + personId +
                ", serviceTypeName='" + serviceTypeName + '\'' +
                ", serviceTypeId=" + serviceTypeId +
                ", signupsAvailable=" + signupsAvailable +
                ", organizationId=" + organizationId +
                ", organizationName='" + organizationName + '\'' +
                ", householdMemberPhotoThumbnailUrl='" + householdMemberPhotoThumbnailUrl + '\'' +
                ", isLoggedInPerson=" + isLoggedInPerson +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, personId, serviceTypeName, serviceTypeId, signupsAvailable,
        // organizationId, organizationName; the Parcel constructor reads in exactly this order, so
        // adding a field means changing both places together.
        dest.writeInt(id);
        dest.writeInt(personId);
        dest.writeString(serviceTypeName);
        dest.writeInt(serviceTypeId);
        // The boolean goes out as one byte, 1 for true and 0 for false, and is read back as true
        // only when the byte equals 1.
        dest.writeByte((byte) (signupsAvailable ? 1 : 0));
        dest.writeInt(organizationId);
        dest.writeString(organizationName);
    }

    /**
     * Assigns id through setId, so BaseModel's copy of the id is also set on an unparceled
     * instance.
     */
    private AvailableSignup(Parcel in) {
        this();
        setId(in.readInt());
        personId = in.readInt();
        serviceTypeName = in.readString();
        serviceTypeId = in.readInt();
        signupsAvailable = in.readByte() == 1;
        organizationId = in.readInt();
        organizationName = in.readString();
    }

    /**
     * Creator Android uses to rebuild instances from a parcel and to allocate typed arrays;
     * newArray(3) returns an array of three null slots.
     */
    public static final Parcelable.Creator<AvailableSignup> CREATOR = new Parcelable.Creator<AvailableSignup>() {
        public AvailableSignup createFromParcel(Parcel in) {
            return new AvailableSignup(in);
        }

        public AvailableSignup[] newArray(int size) {
            return new AvailableSignup[size];
        }
    };
}
