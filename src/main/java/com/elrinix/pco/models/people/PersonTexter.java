/*
 * Splits a group of people into those with phone numbers and those without, and carries both lists
 * across Android Parcels as typed lists of Person. Only the with-phone group also has an id view,
 * built by converting each person's id to an Integer. Both lists start empty. writeToParcel sends
 * the with-phone list first, and the Parcel constructor must read the lists in that same order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PersonTexter implements Parcelable {
    private List<Person> peopleWithPhoneNumbers = new ArrayList<>();
    private List<Person> peopleWithoutPhoneNumbers = new ArrayList<>();

    public List<Person> getPeopleWithPhoneNumbers() {
        return peopleWithPhoneNumbers;
    }

    /**
     * Returns a new list, so changing it does not affect the group. A null or empty group yields
     * an empty list, and the ids keep the group's order.
     */
    public List<Integer> getPeopleWithPhoneNumbersIds() {
        List<Integer> textableIds = new ArrayList<>();
        if (peopleWithPhoneNumbers != null && peopleWithPhoneNumbers.size() > 0) {
            for (Person person : peopleWithPhoneNumbers) {
                textableIds.add(Integer.valueOf(person.getId()));
            }
        }
        return textableIds;
    }

    public List<Person> getPeopleWithoutPhoneNumbers() {
        return peopleWithoutPhoneNumbers;
    }

    public void setPeopleWithPhoneNumbers(List<Person> peopleWithPhoneNumbers) {
        this.peopleWithPhoneNumbers = peopleWithPhoneNumbers;
    }

    public void setPeopleWithoutPhoneNumbers(List<Person> peopleWithoutPhoneNumbers) {
        this.peopleWithoutPhoneNumbers = peopleWithoutPhoneNumbers;
    }


    public PersonTexter() {}

    /**
     * readTypedList fills the lists created by the field initializers, using Person.CREATOR. These
     * reads match the writeTypedList calls in writeToParcel.
     */
    private PersonTexter(Parcel in) {
        in.readTypedList(peopleWithPhoneNumbers, Person.CREATOR);
        in.readTypedList(peopleWithoutPhoneNumbers, Person.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(peopleWithPhoneNumbers);
        dest.writeTypedList(peopleWithoutPhoneNumbers);
    }

    public static final Parcelable.Creator<PersonTexter> CREATOR = new Parcelable.Creator<PersonTexter>() {
        @Override
        public PersonTexter createFromParcel(Parcel in) {
            return new PersonTexter(in);
        }

        @Override
        public PersonTexter[] newArray(int size) {
            return new PersonTexter[size];
        }
    };

    @Override
    public String toString() {
        return "PersonTexter{" +
                "peopleWithPhoneNumbers=" + peopleWithPhoneNumbers +
                ", peopleWithoutPhoneNumbers=" + peopleWithoutPhoneNumbers +
                '}';
    }
}
