/*
 * Records one person's assignment to a team position: a type, a string id, creation and update
 * timestamps kept as raw strings, a list of preferred week numbers, a schedule preference string
 * and the assigned Person. As a BaseModel it reports its id as a string and keeps the id both in
 * the base class and in its own field. It can also travel through Android Parcels: writeToParcel
 * writes the seven values in a fixed order, and the private Parcel constructor reads them back in
 * the same order, carrying Person as a nested Parcelable.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PersonTeamPositionAssignment extends BaseModel implements Parcelable {

    private String type;

    private String id;

    private String createdAt;

    private List<Integer> preferredWeeks;

    private String schedulePreference;

    private String updatedAt;

    private Person person;

    /**
     * Starts preferredWeeks empty so callers never see null from a fresh object and the Parcel
     * constructor has a list for readList to fill.
     */
    public PersonTeamPositionAssignment() {
        preferredWeeks = new ArrayList<>();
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
     * Passes the id to BaseModel and also keeps it here, so getId and the base class hold the same
     * value. The Parcel constructor goes through this method for that reason.
     */
    @Override
    public void setId(String id) {
        super.setId(id);
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public List<Integer> getPreferredWeeks() {
        return preferredWeeks;
    }

    public void setPreferredWeeks(List<Integer> preferredWeeks) {
        this.preferredWeeks = preferredWeeks;
    }

    public String getSchedulePreference() {
        return schedulePreference;
    }

    public void setSchedulePreference(String schedulePreference) {
        this.schedulePreference = schedulePreference;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    /**
     * The parent is dropped; nothing in this class stores or reads it.
     */
    @Override
    public void setParent(Parent parent) {}

    @Override
    public String toString() {
        return "PersonTeamPositionAssignment{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", preferredWeeks=" + preferredWeeks +
                ", schedulePreference='" + schedulePreference + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", person=" + person +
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
        dest.writeString(createdAt);
        dest.writeList(preferredWeeks);
        dest.writeString(schedulePreference);
        dest.writeString(updatedAt);
        dest.writeParcelable(person, flags);
    }

    /**
     * Reads in the exact write order: type, id, createdAt, preferredWeeks, schedulePreference,
     * updatedAt, person. readParcelable returns null where a null person was written.
     */
    private PersonTeamPositionAssignment(Parcel in) {
        this();
        type = in.readString();
        setId(in.readString());
        createdAt = in.readString();
        in.readList(preferredWeeks, Integer.class.getClassLoader());
        schedulePreference = in.readString();
        updatedAt = in.readString();
        person = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Creator<PersonTeamPositionAssignment> CREATOR = new Creator<PersonTeamPositionAssignment>() {
        @Override
        public PersonTeamPositionAssignment createFromParcel(Parcel source) {
            return new PersonTeamPositionAssignment(source);
        }

        @Override
        public PersonTeamPositionAssignment[] newArray(int size) {
            return new PersonTeamPositionAssignment[size];
        }
    };
}
