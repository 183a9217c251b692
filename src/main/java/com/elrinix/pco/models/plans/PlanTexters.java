/*
 * Groups a plan's people into those with and without phone numbers, plus a count of excluded
 * people, and passes the result between Android components as a Parcelable. writeToParcel writes
 * both lists as typed lists of Person, followed by the count. The private constructor reads them
 * back in the same order.
 */
package com.elrinix.pco.models.plans;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlanTexters implements Parcelable {

    /**
     * Starts as an empty list so the Parcel constructor has a list to read into. The getters
     * return this same list, so changes a caller makes to it alter this object.
     */
    private List<Person> peopleWithPhoneNumbers = new ArrayList<>();
    private List<Person> peopleWithoutPhoneNumbers = new ArrayList<>();
    private int excludedPeopleCount;

    public int getExcludedPeopleCount() {
        return excludedPeopleCount;
    }

    public List<Person> getPeopleWithPhoneNumbers() {
        return peopleWithPhoneNumbers;
    }

    public List<Person> getPeopleWithoutPhoneNumbers() {
        return peopleWithoutPhoneNumbers;
    }

    public void setExcludedPeopleCount(int excludedPeopleCount) {
        this.excludedPeopleCount = excludedPeopleCount;
    }

    public void setPeopleWithPhoneNumbers(List<Person> peopleWithPhoneNumbers) {
        this.peopleWithPhoneNumbers = peopleWithPhoneNumbers;
    }

    public void setPeopleWithoutPhoneNumbers(List<Person> peopleWithoutPhoneNumbers) {
        this.peopleWithoutPhoneNumbers = peopleWithoutPhoneNumbers;
    }

    @Override
    public String toString() {
        return "PlanTexters{" +
                "peopleWithPhoneNumbers=" + peopleWithPhoneNumbers +
                ", peopleWithoutPhoneNumbers=" + peopleWithoutPhoneNumbers +
                ", excludedPeopleCount=" + excludedPeopleCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.peopleWithPhoneNumbers);
        dest.writeTypedList(this.peopleWithoutPhoneNumbers);
        dest.writeInt(this.excludedPeopleCount);
    }

    public PlanTexters() {
    }

    /**
     * Field initializers run before this body, so both lists exist when readTypedList fills them;
     * the reads follow the write order in writeToParcel.
     */
    private PlanTexters(Parcel in) {
        this();
        in.readTypedList(this.peopleWithPhoneNumbers, Person.CREATOR);
        in.readTypedList(this.peopleWithoutPhoneNumbers, Person.CREATOR);
        this.excludedPeopleCount = in.readInt();
    }

    public static final Creator<PlanTexters> CREATOR = new Creator<PlanTexters>() {
        @Override
        public PlanTexters createFromParcel(Parcel source) {
            return new PlanTexters(source);
        }

        @Override
        public PlanTexters[] newArray(int size) {
            return new PlanTexters[size];
        }
    };
}
