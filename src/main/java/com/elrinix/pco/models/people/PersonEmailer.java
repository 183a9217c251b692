/*
 * Splits a group of people into those with email addresses and those without, and exposes each
 * group either as Person objects or as Integer ids. Both lists start empty and can be replaced
 * through the setters. writeToParcel writes the with-email list before the without-email list, and
 * the Parcel constructor reads them back in that order.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PersonEmailer implements Parcelable {
    private List<Person> peopleWithEmails = new ArrayList<>();
    private List<Person> peopleWithoutEmails = new ArrayList<>();

    /**
     * Converts each person's id with Integer.valueOf into a new list, in the group's order. An
     * empty group gives an empty list.
     */
    public List<Integer> getPeopleWithEmailIds() {
        List<Integer> emailableIds = new ArrayList<>();
        for (Person person : peopleWithEmails) {
            emailableIds.add(Integer.valueOf(person.getId()));
        }
        return emailableIds;
    }

    public List<Person> getPeopleWithEmails() {
        return peopleWithEmails;
    }

    public List<Integer> getPeopleWithoutEmailIds() {
        List<Integer> unemailableIds = new ArrayList<>();
        for (Person person : peopleWithoutEmails) {
            unemailableIds.add(Integer.valueOf(person.getId()));
        }
        return unemailableIds;
    }

    public List<Person> getPeopleWithoutEmails() {
        return peopleWithoutEmails;
    }

    public void setPeopleWithEmails(List<Person> peopleWithEmails) {
        this.peopleWithEmails = peopleWithEmails;
    }

    public void setPeopleWithoutEmails(List<Person> peopleWithoutEmails) {
        this.peopleWithoutEmails = peopleWithoutEmails;
    }


    public PersonEmailer() {}

    /**
     * The field initializers create both empty lists before this body runs, so readList appends
     * into them. Each element is rebuilt from its recorded class using Person's class loader.
     */
    private PersonEmailer(Parcel in) {
        in.readList(peopleWithEmails, Person.class.getClassLoader());
        in.readList(peopleWithoutEmails, Person.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(peopleWithEmails);
        dest.writeList(peopleWithoutEmails);
    }

    public static final Parcelable.Creator<PersonEmailer> CREATOR = new Parcelable.Creator<PersonEmailer>() {
        @Override
        public PersonEmailer createFromParcel(Parcel in) {
            return new PersonEmailer(in);
        }

        @Override
        public PersonEmailer[] newArray(int size) {
            return new PersonEmailer[size];
        }
    };

    @Override
    public String toString() {
        return "PersonEmailer{" +
                "peopleWithEmails=" + peopleWithEmails +
                ", peopleWithoutEmails=" + peopleWithoutEmails +
                '}';
    }
}
