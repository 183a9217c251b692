/*
 * Parcelable model of a person record linked to another person, holding name parts, gender,
 * organization details and the linked person id. The private Parcel constructor reads the fields
 * back in exactly the order writeToParcel writes them, and CREATOR routes Android's unparcelling
 * to that constructor. setId and setParent keep the id in step with the base class and take the
 * person id from a parent.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class ConnectedPerson extends BaseModel implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel;
     * createFromParcel delegates to the private constructor.
     */
    public static final Parcelable.Creator<ConnectedPerson> CREATOR
            = new Parcelable.Creator<ConnectedPerson>() {
        @Override
        public ConnectedPerson createFromParcel(Parcel in) {
            return new ConnectedPerson(in);
        }

        @Override
        public ConnectedPerson[] newArray(int size) {
            return new ConnectedPerson[size];
        }
    };

    /**
     * Local copy of the numeric id; setId keeps it equal to the value given to the base class.
     */
    private int id;
    private String type;
    private String firstName;
    private String goesByName;
    private String middleName;
    private String lastName;
    private String gender;
    private int organizationId;
    private String organizationName;
    private int personId;

    public ConnectedPerson() {
        super();
    }

    /**
     * Reads must follow the write order exactly: id, type, first, goes-by, middle and last name,
     * gender, organizationId, organizationName, personId. Reordering either side shifts every
     * later value into the wrong field. The id goes through setId so the base class also receives
     * it.
     */
    private ConnectedPerson(Parcel in) {
        this();
        setId(in.readInt());
        type = in.readString();
        firstName = in.readString();
        goesByName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        organizationId = in.readInt();
        organizationName = in.readString();
        personId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only ints and strings, with no file descriptors.
        return 0;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getGoesByName() {
        return goesByName;
    }

    public int getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public int getPersonId() {
        return personId;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGoesByName(String goesByName) {
        this.goesByName = goesByName;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * Overwrites personId with the parent's id; a null parent throws NullPointerException because
     * getId is called on it.
     */
    @Override
    public void setParent(Parent parent) {
        this.personId = parent.getId();
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ConnectedPerson{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", firstName='" + firstName + '\'' +
                ", goesByName='" + goesByName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender='" + gender + '\'' +
                ", organizationId=" + organizationId +
                ", organizationName='" + organizationName + '\'' +
                ", personId=" + personId +
                '}';
    }

    /**
     * Writes the local id field, so the base class id is restored only through setId in the Parcel
     * constructor. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeString(type);
        out.writeString(firstName);
        out.writeString(goesByName);
        out.writeString(middleName);
        out.writeString(lastName);
        out.writeString(gender);
        out.writeInt(organizationId);
        out.writeString(organizationName);
        out.writeInt(personId);
    }
}
