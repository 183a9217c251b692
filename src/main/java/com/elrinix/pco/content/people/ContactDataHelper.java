/*
 * Declares contact-data access: adding a person's contact data to a caller's batch of
 * content-provider operations, loading one person's phone numbers, email addresses and addresses,
 * and loading, saving and reading carriers, with carrier rows read from cursors such as those from
 * its cursor loader.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public interface ContactDataHelper {

    void addContactOperations(ContactData contactData, ArrayList<ContentProviderOperation> operations, Context context);
    List<PhoneNumber> loadPhoneNumbers(int personId, Context context);
    List<EmailAddress> loadEmailAddresses(int personId, Context context);
    List<Address> loadAddresses(int personId, Context context);

    Loader<Cursor> createCarriersCursorLoader(Context context);
    void saveCarriers(List<Carrier> carriers, Context context);
    Carrier readCarrier(Cursor cursor);

}
