/*
 * Gathers what an email to a plan's people needs: a subject, the Person entries split into those
 * with and without email addresses, and a count of excluded people. It is a plain Parcelable
 * rather than a BaseModel, and both person lists start empty in the no-argument constructor.
 * writeToParcel writes the subject, the two lists and the count in that order. The private Parcel
 * constructor reads them back in the same order, using Person.CREATOR for the list elements.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlanEmailers implements Parcelable {

    private String subject;

    private List<Person> peopleWithEmails;

    private List<Person> peopleWithoutEmails;

    /**
     * Held as a plain int, so it reads 0 until it is set or unparcelled.
     */
    private int excludedPeopleCount;

    public PlanEmailers() {
        peopleWithEmails = new ArrayList<>();
        peopleWithoutEmails = new ArrayList<>();
    }

    public int getExcludedPeopleCount() {
        return excludedPeopleCount;
    }

    public List<Person> getPeopleWithEmails() {
        return peopleWithEmails;
    }

    public List<Person> getPeopleWithoutEmails() {
        return peopleWithoutEmails;
    }

    public String getSubject() {
        return subject;
    }

    public void setExcludedPeopleCount(int excludedPeopleCount) {
        this.excludedPeopleCount = excludedPeopleCount;
    }

    public void setPeopleWithEmails(List<Person> peopleWithEmails) {
        this.peopleWithEmails = peopleWithEmails;
    }

    public void setPeopleWithoutEmails(
            List<Person> peopleWithoutEmails) {
        this.peopleWithoutEmails = peopleWithoutEmails;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String toString() {
        return "PlanEmailers [subject=" + subject + ", peopleWithEmails="
                + peopleWithEmails + ", peopleWithoutEmails="
                + peopleWithoutEmails + ", excludedPeopleCount="
                + excludedPeopleCount + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject);
        dest.writeTypedList(peopleWithEmails);
        dest.writeTypedList(peopleWithoutEmails);
        dest.writeInt(excludedPeopleCount);
    }

    public static final Creator<PlanEmailers> CREATOR = new Creator<PlanEmailers>() {
        @Override
        public PlanEmailers createFromParcel(Parcel source) {
            return new PlanEmailers(source);
        }

        @Override
        public PlanEmailers[] newArray(int size) {
            return new PlanEmailers[size];
        }
    };

    /**
     * this() creates the two empty lists that readTypedList appends into. If the read order
     * drifted from the write order, the people with and without emails would swap, or the count
     * would be read from list data.
     */
    private PlanEmailers(Parcel in) {
        this();
        subject = in.readString();
        in.readTypedList(peopleWithEmails, Person.CREATOR);
        in.readTypedList(peopleWithoutEmails, Person.CREATOR);
        excludedPeopleCount = in.readInt();
    }
}
