/*
 * Collects a person's addresses, email addresses and phone numbers, which Gson maps from the JSON
 * keys in the annotations and which travel between Android components as a Parcel. The lookup
 * methods choose a primary or mobile entry with fallbacks, and cleanseContactData removes entries
 * whose own isEmpty reports them blank. Mobile numbers are found by an exact, case-sensitive match
 * on the location "Mobile".
 */
package com.elrinix.pco.models.people;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactData implements Parcelable {

    public static final Parcelable.Creator<ContactData> CREATOR
            = new Parcelable.Creator<ContactData>() {

        @Override
        public ContactData createFromParcel(Parcel in) {
            return new ContactData(in);
        }

        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };

    @SerializedName("id")
    private int id;
    @SerializedName("person_id")
    private int personId;
    /**
     * The lists start empty rather than null, because the Parcel constructor fills these existing
     * instances through readTypedList and the lookup loops can iterate them straight away.
     */
    @SerializedName("addresses")
    private List<Address> addresses = new ArrayList<Address>();
    @SerializedName("email_addresses")
    private List<EmailAddress> emailAddresses = new ArrayList<EmailAddress>();
    @SerializedName("phone_numbers")
    private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

    public ContactData() {
    }

    /**
     * Reads id, personId, then the address, email and phone lists, matching writeToParcel's order;
     * changing one side without the other corrupts every later value.
     */
    private ContactData(Parcel in) {
        this();
        setId(in.readInt());
        personId = in.readInt();
        in.readTypedList(addresses, Address.CREATOR);
        in.readTypedList(emailAddresses, EmailAddress.CREATOR);
        in.readTypedList(phoneNumbers, PhoneNumber.CREATOR);
    }

    /**
     * Uses the person id for both id and personId, and the lists start empty. For example,
     * createNewContactData(42) yields id 42, personId 42 and no entries.
     */
    public static ContactData createNewContactData(int personId) {
        ContactData contactData = new ContactData();
        contactData.setId(personId);
        contactData.setPersonId(personId);
        return contactData;
    }

    /**
     * Builds fresh lists instead of removing entries while iterating, which avoids
     * ConcurrentModificationException. The fields are then pointed at the new lists, so a list
     * obtained earlier from a getter keeps its old contents. A list set to null through a setter
     * makes this throw NullPointerException.
     */
    public void cleanseContactData() {
        List<Address> newAddresses = new ArrayList<Address>();
        for (Address address : addresses) {
            if (!address.isEmpty()) {
                newAddresses.add(address);
            }
        }
        addresses = newAddresses;

        List<EmailAddress> newEmailAddresses = new ArrayList<EmailAddress>();
        for (EmailAddress emailAddress : emailAddresses) {
            if (!emailAddress.isEmpty()) {
                newEmailAddresses.add(emailAddress);
            }
        }
        emailAddresses = newEmailAddresses;

        List<PhoneNumber> newPhoneNumbers = new ArrayList<PhoneNumber>();
        for (PhoneNumber phoneNumber : phoneNumbers) {
            if (!phoneNumber.isEmpty()) {
                newPhoneNumbers.add(phoneNumber);
            }
        }

        phoneNumbers = newPhoneNumbers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public List<EmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    /**
     * Returns the first entry whose location equals "Mobile", ignoring the primary flag. It
     * returns null for a null or empty list or when no entry matches; "mobile" in lower case does
     * not match.
     */
    public PhoneNumber getFirstMobilePhoneNumber() {
        if (getPhoneNumbers() != null && getPhoneNumbers().size() > 0) {
            for (PhoneNumber phoneNumber: getPhoneNumbers()) {
                if ("Mobile".equals(phoneNumber.getLocation())) {
                    return phoneNumber;
                }
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public int getPersonId() {
        return personId;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    /**
     * Prefers the first entry flagged primary and otherwise falls back to the first entry, even
     * one with a blank address. For example, with [a (not primary), b (primary)] it returns b, and
     * with neither flagged it returns a. A null or empty list gives null.
     */
    public EmailAddress getPrimaryEmailAddress() {
        EmailAddress primaryEmailAddress = null;
        if (getEmailAddresses() != null && getEmailAddresses().size() > 0) {
            for (EmailAddress emailAddress : getEmailAddresses()) {
                if (emailAddress.isPrimary()) {
                    primaryEmailAddress = emailAddress;
                    break;
                }
            }
            if (primaryEmailAddress == null) {
                primaryEmailAddress = getEmailAddresses().get(0);
            }
        }
        return primaryEmailAddress;
    }

    /**
     * Makes two passes. The first takes the first Mobile entry that is also primary, and the
     * second falls back to the first Mobile entry. A primary number at another location is never
     * chosen. For example, with [Home primary, Mobile x, Mobile y primary] it returns y, and
     * without y's flag it returns x. With no Mobile entry it returns null.
     */
    public PhoneNumber getPrimaryMobilePhoneNumber() {
        PhoneNumber primaryPhoneNumber = null;
        if (getPhoneNumbers() != null && getPhoneNumbers().size() > 0) {
            for (PhoneNumber phoneNumber : getPhoneNumbers()) {
                if ("Mobile".equals(phoneNumber.getLocation())) {
                    if (phoneNumber.isPrimary()) {
                        primaryPhoneNumber = phoneNumber;
                        break;
                    }
                }
            }
            if (primaryPhoneNumber == null) {
                for (PhoneNumber phoneNumber : getPhoneNumbers()) {
                    if ("Mobile".equals(phoneNumber.getLocation())) {
                        primaryPhoneNumber = phoneNumber;
                        break;
                    }
                }
            }
        }
        return primaryPhoneNumber;
    }

    /**
     * Like getPrimaryEmailAddress but for phones at any location: first primary entry, else the
     * first in the list, else null for a null or empty list.
     */
    public PhoneNumber getPrimaryPhoneNumber() {
        PhoneNumber primaryPhoneNumber = null;
        if (getPhoneNumbers() != null && getPhoneNumbers().size() > 0) {
            for (PhoneNumber phoneNumber: getPhoneNumbers()) {
                if (phoneNumber.isPrimary()) {
                    primaryPhoneNumber = phoneNumber;
                    break;
                }
            }
            if (primaryPhoneNumber == null) {
                primaryPhoneNumber = getPhoneNumbers().get(0);
            }
        }
        return primaryPhoneNumber;
    }

    /**
     * Unlike getPrimaryEmailAddress, counts only entries whose address is non-null and non-empty,
     * so a list holding just a blank entry gives false.
     */
    public boolean hasEmailAddress() {
        if (getEmailAddresses() != null && getEmailAddresses().size() != 0) {
            for (EmailAddress emailAddress : getEmailAddresses()) {
                if (!TextUtils.isEmpty(emailAddress.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True exactly when getFirstMobilePhoneNumber would return a non-null entry.
     */
    public boolean hasMobilePhoneNumber() {
        if (getPhoneNumbers() != null && getPhoneNumbers().size() != 0) {
            for (PhoneNumber phoneNumber : getPhoneNumbers()) {
                if ("Mobile".equals(phoneNumber.getLocation())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public void setEmailAddresses(List<EmailAddress> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String toString() {
        return "ContactData [id=" + id + ", personId=" + personId
                + ", addresses=" + addresses + ", emailAddresses="
                + emailAddresses + ", phoneNumbers=" + phoneNumbers + "]";
    }

    /**
     * Write order must mirror the Parcel constructor: id, personId, addresses, emails, phones.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(id);
        out.writeInt(personId);
        out.writeTypedList(addresses);
        out.writeTypedList(emailAddresses);
        out.writeTypedList(phoneNumbers);
    }
}
