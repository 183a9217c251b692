/*
 * Holds one phone number entry for a plan: name parts, the number, a has-number flag, and optional
 * Person and PlanPerson objects. writeToParcel flattens the scalar fields in a fixed order and
 * then writes both nested objects as Parcelables. The private Parcel constructor reads them back
 * in that same order. setId keeps the base class id in step with the local one.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

public class PlanPhoneNumber extends BaseModel implements Parcelable {

    private String type;

    private String id;

    /**
     * Stored separately from phoneNumber; nothing here derives one from the other.
     */
    private boolean hasPhoneNumber;

    private String name;

    private String firstName;

    private String lastName;

    private String phoneNumber;

    private Person person;

    private PlanPerson planPerson;

    public String getType() {
        return type;
    }

    /**
     * Always true, marking the id as a string.
     */
    public boolean isIdAString() {
        return true;
    }

    /**
     * The parent argument is ignored.
     */
    public void setParent(Parent parent) {
        // do nothing
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sends the id to BaseModel and keeps a local copy, so both match.
     */
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public PlanPerson getPlanPerson() {
        return planPerson;
    }

    public void setPlanPerson(PlanPerson planPerson) {
        this.planPerson = planPerson;
    }


    @Override
    public String toString() {
        // Embeds the toString output of person and planPerson, so their text nests inside this
        // one.
        return "PlanPhoneNumber{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasPhoneNumber=" + hasPhoneNumber +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", person=" + person +
                ", planPerson=" + planPerson +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This sequence is the wire format; the Parcel constructor reads the same nine values in
        // the same order.
        out.writeString(type);
        out.writeString(id);
        // Written as byte 1 or 0; the reader treats only 1 as true.
        out.writeByte((byte) (hasPhoneNumber ? 1 : 0));
        out.writeString(name);
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(phoneNumber);
        // writeParcelable records each object's class name ahead of its data, and a null object is
        // written as null and read back as null.
        out.writeParcelable(person, flags);
        out.writeParcelable(planPerson, flags);
    }

    public PlanPhoneNumber() {
        // do nothing
    }

    private PlanPhoneNumber(Parcel in) {
        this();
        type = in.readString();
        // Goes through setId so BaseModel gets the id too.
        setId(in.readString());
        hasPhoneNumber = in.readByte() == 1;
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        // readParcelable needs a class loader that can find the class named in the Parcel;
        // Person's and PlanPerson's own loaders are passed for their fields.
        person = in.readParcelable(Person.class.getClassLoader());
        planPerson = in.readParcelable(PlanPerson.class.getClassLoader());
    }

    /**
     * Android uses this static CREATOR to unparcel instances; newArray returns an array of nulls
     * of the given size.
     */
    public static final Parcelable.Creator<PlanPhoneNumber> CREATOR
            = new Parcelable.Creator<PlanPhoneNumber>() {
        public PlanPhoneNumber createFromParcel(Parcel in) {
            return new PlanPhoneNumber(in);
        }

        public PlanPhoneNumber[] newArray(int size) {
            return new PlanPhoneNumber[size];
        }
    };
}
