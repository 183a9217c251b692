/*
 * One emailable entry for a plan: a type and string id, a flag for whether an email address is
 * present, a display name, and optional links to a Person and a PlanPerson. As a BaseModel it
 * reports a string id and holds that id both in the base class and in its own field. It also
 * parcels for Android: writeToParcel and the private Parcel constructor handle the six values in
 * the same order, carrying the boolean as one byte and both linked objects as nested Parcelables.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

public class PlanEmail extends BaseModel implements Parcelable {

    private String type;

    private String id;

    private boolean hasEmail;

    private String name;

    private Person person;

    private PlanPerson planPerson;

    public PlanEmail() {

    }

    @Override
    public boolean isIdAString() {
        return true;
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

    /**
     * Storing the id in BaseModel as well as here keeps both copies in step. The Parcel
     * constructor calls this method, rather than assigning the field, for that reason.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public boolean isHasEmail() {
        return hasEmail;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    @Override
    public void setParent(Parent parent) {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        return "PlanEmail{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", hasEmail=" + hasEmail +
                ", name='" + name + '\'' +
                ", person=" + person +
                ", planPerson=" + planPerson +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        // The flag travels as byte 1 for true and 0 for false; the reader below maps only 1 back
        // to true.
        dest.writeByte((byte) (hasEmail ? 1 : 0));
        dest.writeString(name);
        dest.writeParcelable(person, flags);
        dest.writeParcelable(planPerson, flags);
    }

    private PlanEmail(Parcel in) {
        this();
        this.type = in.readString();
        setId(in.readString());
        this.hasEmail = in.readByte() == 1;
        this.name = in.readString();
        // Each nested object is read with its own class's loader, and a null written by
        // writeParcelable comes back as null here.
        this.person = in.readParcelable(Person.class.getClassLoader());
        this.planPerson = in.readParcelable(PlanPerson.class.getClassLoader());
    }

    public static final Creator<PlanEmail> CREATOR = new Creator<PlanEmail>() {
        @Override
        public PlanEmail createFromParcel(Parcel source) {
            return new PlanEmail(source);
        }

        @Override
        public PlanEmail[] newArray(int size) {
            return new PlanEmail[size];
        }
    };
}
