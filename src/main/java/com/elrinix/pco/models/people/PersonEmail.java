/*
 * Holds one person's email record (a string id, a type, an email flag, names and a linked Person)
 * and carries it across Android Parcels. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order, id first and then type, with the boolean packed as one
 * byte. CREATOR is the entry point Android uses to rebuild instances. setId passes the id to the
 * base model and also keeps a local copy, so both values stay equal.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

public class PersonEmail extends BaseModel implements Parcelable {

    private String type;

    /**
     * Local copy of the id given to setId, which also hands the id to the base model;
     * writeToParcel sends this copy.
     */
    private String id;
    private boolean hasEmail;
    private String name;
    private String firstName;
    private String lastName;
    private Person person;

    public PersonEmail() {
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

    public boolean isHasEmail() {
        return hasEmail;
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

    public Person getPerson() {
        return person;
    }

    /**
     * Rebuilds an instance in the exact order writeToParcel wrote it. The id goes through setId so
     * the base model receives it too. A byte equal to 1 decodes as true, and any other value as
     * false.
     */
    private PersonEmail(Parcel in) {
        setId(in.readString());
        type = in.readString();
        hasEmail = in.readByte() == 1;
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // The nested Person is read with Person's class loader, and it comes back null if null was
        // written.
        person = in.readParcelable(Person.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the layout the Parcel constructor reads back. Changing one side
        // without the other shifts every later field.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeByte((byte) (hasEmail ? 1 : 0));
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeParcelable(person, flags);
    }

    public static final Parcelable.Creator<PersonEmail> CREATOR = new Parcelable.Creator<PersonEmail>() {
        @Override
        public PersonEmail createFromParcel(Parcel in) {
            return new PersonEmail(in);
        }

        @Override
        public PersonEmail[] newArray(int size) {
            return new PersonEmail[size];
        }
    };

    @Override
    public String toString() {
        return "PersonEmail{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasEmail=" + hasEmail +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", person=" + person +
                '}';
    }
}
