/*
 * Holds one person's phone number record (a string id, a type, a phone flag, names, the number and
 * a linked Person) and carries it across Android Parcels. Unlike PersonEmail, this Parcel layout
 * puts type before id. writeToParcel and the private Parcel constructor must keep that same order,
 * with the boolean stored as one byte. setId stores the id both in the base model and in a local
 * copy, and writeToParcel writes out the local copy.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PersonPhoneNumber extends BaseModel implements Parcelable {
    private String type;

    /**
     * Local copy set by setId alongside the base model's id; this is the value writeToParcel
     * sends.
     */
    private String id;
    private boolean hasPhoneNumber;
    private String name;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private Person person;

    public PersonPhoneNumber() {
        super();
    }

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    @Override
    public void setParent(Parent parent) {

    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public boolean isHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Person getPerson() {
        return person;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, with type before id. Swapping
     * these two reads would load the type into the id and the id into the type. The id goes
     * through setId so the base model receives it too, and a byte equal to 1 decodes as true.
     */
    private PersonPhoneNumber(Parcel in) {
        type = in.readString();
        setId(in.readString());
        hasPhoneNumber = in.readByte() == 1;
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        // Comes back null if writeToParcel was given a null person.
        person = in.readParcelable(Person.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is type, id, phone flag byte, name, first name, last name, number, and
        // then the nested Person.
        dest.writeString(type);
        dest.writeString(id);
        dest.writeByte((byte) (hasPhoneNumber ? 1 : 0));
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeParcelable(person, flags);
    }

    public static final Parcelable.Creator<PersonPhoneNumber> CREATOR = new Parcelable.Creator<PersonPhoneNumber>() {
        @Override
        public PersonPhoneNumber createFromParcel(Parcel in) {
            return new PersonPhoneNumber(in);
        }

        @Override
        public PersonPhoneNumber[] newArray(int size) {
            return new PersonPhoneNumber[size];
        }
    };

    @Override
    public String toString() {
        return "PersonPhoneNumber{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasPhoneNumber=" + hasPhoneNumber +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", person=" + person +
                '}';
    }
}
