/*
 * Holds one search hit: an id, first, middle and last names, an email address and an Applications
 * object. It is Parcelable so a hit can be passed between Android components. writeToParcel writes
 * the id, the three names, the email and then the nested Applications, and the private Parcel
 * constructor reads them back in exactly that sequence. Nothing here checks or fills the fields,
 * so any of the strings, and applications, may be null.
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.Applications;

/**
 * A person found by the "add person" name search: names, first email address and the apps the
 * person already has.
 */
public class SearchPeoplePerson implements Parcelable {

    private int id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String emailAddress;
    private Applications applications;

    public SearchPeoplePerson() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Applications getApplications() {
        return applications;
    }

    public void setApplications(Applications applications) {
        this.applications = applications;
    }

    @Override
    public String toString() {
        // The middle name is not printed.
        return "SearchPeoplePerson{id=" + id + ", firstName='" + firstName + "', lastName='"
                + lastName + "', emailAddress='" + emailAddress + "', applications=" + applications + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(emailAddress);
        // The nested parcelable is written with the same flags. A null applications writes a null
        // marker, which reads back as null.
        dest.writeParcelable(applications, flags);
    }

    /**
     * Any change to the write order must be mirrored here, or every later field reads the wrong
     * bytes.
     */
    private SearchPeoplePerson(Parcel in) {
        id = in.readInt();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        emailAddress = in.readString();
        // The Applications class loader lets the parcel find that class's CREATOR when
        // unparcelling.
        applications = in.readParcelable(Applications.class.getClassLoader());
    }

    public static final Parcelable.Creator<SearchPeoplePerson> CREATOR = new Parcelable.Creator<SearchPeoplePerson>() {
        @Override
        public SearchPeoplePerson createFromParcel(Parcel source) {
            return new SearchPeoplePerson(source);
        }

        @Override
        public SearchPeoplePerson[] newArray(int size) {
            return new SearchPeoplePerson[size];
        }
    };
}
