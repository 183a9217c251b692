/*
 * Supports editing a person's contact details against an unchanged original. copyWithContactData
 * builds a working copy whose email, phone and address lists hold fresh element objects.
 * contentEqual compares that copy with the original to tell whether anything was edited. All list
 * comparisons are positional, so unchanged data compares equal only while both lists keep the same
 * order.
 */
package com.elrinix.planningcenteronline.people.profile.contactinfo;

import android.text.TextUtils;

import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.people.PhoneNumber;
import com.elrinix.pco.models.people.TextSetting;

public class PersonContactInfoEditorHelper {

    /**
     * The copy gets a new ContactData for the same person id, filled element by element, so adding
     * to or removing from its lists leaves the original's lists alone; modelPerson must have
     * contact data, since the loops read it directly.
     */
    public static Person copyWithContactData(Person modelPerson) {
        Person tempPerson = new Person();
        tempPerson.copyFrom(modelPerson);

        ContactData tempContactData = ContactData.createNewContactData(modelPerson.getId());
        tempPerson.setContactData(tempContactData);

        for (EmailAddress address : modelPerson.getContactData().getEmailAddresses()) {
            EmailAddress newAddress = new EmailAddress();
            newAddress.copyFrom(address);
            tempContactData.getEmailAddresses().add(newAddress);
        }

        for (PhoneNumber number : modelPerson.getContactData().getPhoneNumbers()) {
            PhoneNumber newNumber = new PhoneNumber();
            newNumber.copyFrom(number);
            // The texting flag is set explicitly and the text setting is copied into a new
            // TextSetting object, so changing texting options on the copy does not alter the
            // original's setting object.
            newNumber.setTextEnabled(number.isTextEnabled());
            TextSetting textSetting = new TextSetting();
            textSetting.copyFrom(number.getTextSetting());
            newNumber.setTextSetting(textSetting);

            tempContactData.getPhoneNumbers().add(newNumber);
        }

        for (Address address : modelPerson.getContactData().getAddresses()) {
            Address newAddress = new Address();
            newAddress.copyFrom(address);
            tempContactData.getAddresses().add(newAddress);
        }

        return tempPerson;
    }

    /**
     * Returns false at the first differing part, and true only when names, all three contact
     * lists, birthdate and anniversary match; TextUtils.equals treats two nulls as equal and null
     * against a value as different.
     */
    public static boolean contentEqual(Person tempPerson, Person originalPerson) {
        return firstNameEqual(tempPerson, originalPerson)
                && lastNameEqual(tempPerson, originalPerson)
                && emailAddressesEqual(tempPerson, originalPerson)
                && phoneNumbersEqual(tempPerson, originalPerson)
                && addressesEqual(tempPerson, originalPerson)
                && birthdateEqual(tempPerson, originalPerson)
                && anniversaryEqual(tempPerson, originalPerson);
    }

    private static boolean firstNameEqual(Person tempPerson, Person originalPerson) {
        return TextUtils.equals(tempPerson.getFirstName(), originalPerson.getFirstName());
    }

    private static boolean lastNameEqual(Person tempPerson, Person originalPerson) {
        return TextUtils.equals(tempPerson.getLastName(), originalPerson.getLastName());
    }

    private static boolean birthdateEqual(Person tempPerson, Person originalPerson) {
        return TextUtils.equals(tempPerson.getBirthdate(), originalPerson.getBirthdate());
    }

    private static boolean anniversaryEqual(Person tempPerson, Person originalPerson) {
        return TextUtils.equals(tempPerson.getAnniversary(), originalPerson.getAnniversary());
    }

    /**
     * Compares elements at the same index, so the same addresses in another order count as a
     * change: [A, B] against [B, A] fails at index 0.
     */
    public static boolean addressesEqual(Person tempPerson, Person originalPerson) {
        int tempCount = tempPerson.getContactData().getAddresses().size();
        int originalCount = originalPerson.getContactData().getAddresses().size();
        if (tempCount != originalCount) {
            return false;
        } else if (tempPerson.getContactData().getAddresses().size() == 0 && originalPerson.getContactData().getAddresses().size() == 0) {
            return true;
        }
        boolean foundDifferences = false;
        int originalCounter = 0;
        for (Address tempAddress : tempPerson.getContactData().getAddresses()) {
            // Indexing the original list is in range because the counts matched above.
            Address originalAddress = originalPerson.getContactData().getAddresses().get(originalCounter);
            if (!tempAddress.isContentEqual(originalAddress)) {
                foundDifferences = true;
                break;
            }
            originalCounter++;
        }
        return !foundDifferences;
    }

    private static boolean phoneNumbersEqual(Person tempPerson, Person originalPerson) {
        int tempCount = tempPerson.getContactData().getPhoneNumbers().size();
        int originalCount = originalPerson.getContactData().getPhoneNumbers().size();
        if (tempCount != originalCount) {
            return false;
        } else if (tempPerson.getContactData().getPhoneNumbers().size() == 0 && originalPerson.getContactData().getPhoneNumbers().size() == 0) {
            return true;
        }
        boolean foundDifferences = false;
        int originalCounter = 0;
        for (PhoneNumber tempNumber : tempPerson.getContactData().getPhoneNumbers()) {
            PhoneNumber originalNumber = originalPerson.getContactData().getPhoneNumbers().get(originalCounter);
            // A number also counts as changed when only its texting flag or its text setting
            // differs, even if the number itself is the same.
            if (!tempNumber.isContentEqual(originalNumber)
                    || tempNumber.isTextEnabled() != originalNumber.isTextEnabled()
                    || !tempNumber.getTextSetting().isContentEqual(originalNumber.getTextSetting())
        ) {
                foundDifferences = true;
                break;
            }
            originalCounter++;
        }
        return !foundDifferences;
    }


    /**
     * Same positional rule as the other lists: reordered email addresses compare unequal.
     */
    private static boolean emailAddressesEqual(Person tempPerson, Person originalPerson) {
        int tempCount = tempPerson.getContactData().getEmailAddresses().size();
        int originalCount = originalPerson.getContactData().getEmailAddresses().size();
        if (tempCount != originalCount) {
            return false;
        } else if (tempPerson.getContactData().getEmailAddresses().size() == 0 && originalPerson.getContactData().getEmailAddresses().size() == 0) {
            return true;
        }
        boolean foundDifferences = false;
        int originalCounter = 0;
        for (EmailAddress tempAddress : tempPerson.getContactData().getEmailAddresses()) {
            EmailAddress originalAddress = originalPerson.getContactData().getEmailAddresses().get(originalCounter);
            if (!tempAddress.isContentEqual(originalAddress)) {
                foundDifferences = true;
                break;
            }
            originalCounter++;
        }
        return !foundDifferences;
    }
}
