/*
 * Maps contact data, its addresses, email addresses and phone numbers, and phone carriers between
 * model objects and rows of the app's content provider. Writes are built as
 * ContentProviderOperation lists and applied through ContentResolver.applyBatch. Reads go through
 * ContentResolver.query, and the cursorTo* methods turn each row back into a model. A contact's
 * nested entities are tied to it only through join tables, so addContactOperations rewrites those
 * join rows on every save, and the load methods select nested rows with an IN subquery on the
 * contact id.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.Address;
import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.EmailAddress;
import com.elrinix.pco.models.people.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class ContentProviderContactDataHelper extends BaseContentProviderDataHelper implements ContactDataHelper {

    private static final String TAG = "com.elrinix.pco.content.people.ContentProviderContactDataHelper";

    @Override
    public Loader<Cursor> createCarriersCursorLoader(Context context) {
        // Passes no selection, so the loader covers every stored carrier, using the provider's
        // carrier projection sorted by carrier_name ascending.
        return new CursorLoader(context, PCOContentProvider.Carriers.CONTENT_URI, PCOContentProvider.Carriers.PROJECTION, null, null, "carrier_name ASC");
    }

    @Override
    public void saveCarriers(List<Carrier> carriers, Context context) {
        // A null or empty list returns at once without touching the provider, so no empty batch is
        // applied.
        if (carriers != null && carriers.size() > 0) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (Carrier carrier : carriers) {
                // includeKey is true because the key is both the match column of the where clause
                // and the key of any row the provider inserts instead.
                ContentValues values = carrierToContentValues(carrier, true);
                // Lets the provider insert the row when the update matches nothing
                values.put("carriers.insert_if_needed_key", true);

                String where = "key=?";
                String[] whereArgs = { carrier.getKey() };
                // One update per carrier, matched on its key, so a carrier saved again rewrites
                // its name and value in place; every operation goes into a single applyBatch call.
                addUpdateOperation(operations, PCOContentProvider.Carriers.CONTENT_URI, where, whereArgs, values);
            }
            try {
                // Both exception types are logged and not rethrown, so the method returns normally
                // even when the batch fails.
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving carriers", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving carriers", e);
            }
        }
    }

    @Override
    public Carrier readCarrier(Cursor cursor) {
        // Reads only the current row and never moves the cursor, so the caller positions it. The
        // cursor must contain key, carrier_name and carrier_value, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        Carrier carrier = new Carrier();

        carrier.setKey(cursor.getString(cursor.getColumnIndexOrThrow("key")));
        carrier.setName(cursor.getString(cursor.getColumnIndexOrThrow("carrier_name")));
        carrier.setValue(cursor.getString(cursor.getColumnIndexOrThrow("carrier_value")));

        return carrier;
    }

    /**
     * With includeKey false only name and value are set; the one caller here passes true.
     */
    private ContentValues carrierToContentValues(Carrier carrier, boolean includeKey) {
        ContentValues values = new ContentValues();
        if (includeKey) {
            values.put("key", carrier.getKey());
        }
        values.put("carrier_name", carrier.getName());
        values.put("carrier_value", carrier.getValue());
        return values;
    }

    @Override
    public void addContactOperations(ContactData contactData, ArrayList<ContentProviderOperation> operations, Context context) {
        // doBatch records whether this call owns the list. When the caller passes null, a fresh
        // list is made and applied at the end. Otherwise operations are only appended, and the
        // caller must apply the batch, so a contact save can join a larger batch built elsewhere.
        boolean doBatch = false;
        // A null contact adds nothing and, even with a null list, applies nothing.
        if (contactData != null) {
            if (operations == null) {
                operations = new ArrayList<>();
                doBatch = true;
            }
            // Get rid of previous if there
            int contactDataId = contactData.getId();

            // Delete existing rows from join tables
            addDeleteOperation(operations, PCOContentProvider.PeopleContactAddresses.CONTENT_URI, "contact_id=" + contactDataId, null);
            addDeleteOperation(operations, PCOContentProvider.PeopleContactEmailAddresses.CONTENT_URI, "contact_id=" + contactDataId, null);
            addDeleteOperation(operations, PCOContentProvider.PeopleContactPhoneNumbers.CONTENT_URI, "contact_id=" + contactDataId, null);

            // Delete existing contact data
            Uri uri = PCOContentProvider.ContactData.CONTENT_URI;
            String where = "id=" + contactDataId;
            String[] whereArgs = null;
            // Deleting the join rows and the contact row before the insert below turns a save into
            // a replace: saving a contact again drops links to entities no longer in its lists.
            // The address, email and phone rows themselves are only unlinked, not deleted.
            addDeleteOperation(operations, uri, where, whereArgs);

            // Add new contact data
            uri = PCOContentProvider.ContactData.CONTENT_URI;
            // keepId is true, so the new row reuses the model's id, which the join rows inserted
            // below use as contact_id.
            ContentValues values = contactDataToContentValues(contactData, true);
            addInsertOperation(operations, uri, values);

            // Insert each nested entity along with its join row to the contact

            // Addresses
            if (contactData.getAddresses() != null && contactData.getAddresses().size() > 0) {
                // Example: contact 7 with addresses 3 and 4 and no emails or phones yields nine
                // operations in order: three join deletes, the contact delete, the contact insert,
                // then update address 3, join (7,3), update address 4, join (7,4).
                for (Address address : contactData.getAddresses()) {
                    // Add address
                    uri = PCOContentProvider.Addresses.CONTENT_URI;
                    values = addressToContentValues(address, true);
                    // An address saved before (same id) is updated in place: its id is UNIQUE.
                    values.put("addresses.insert_if_needed_key", true);
                    // Matches on the address id bound as a string argument. The values carry the
                    // same id (keepId true), so a row inserted instead keeps the id that the join
                    // row below points at.
                    addUpdateOperation(operations, uri, "id=?", new String[]{Integer.toString(address.getId())}, values);

                    // And denormalize join to Addresses
                    addContactAddressOperation(operations, contactDataId, address.getId());
                }
            }

            // Email Addresses
            if (contactData.getEmailAddresses() != null && contactData.getEmailAddresses().size() > 0) {
                for (EmailAddress emailAddress : contactData.getEmailAddresses()) {
                    // Add email address
                    uri = PCOContentProvider.EmailAddresses.CONTENT_URI;
                    values = emailAddressToContentValues(emailAddress, true);
                    values.put("email_addresses.insert_if_needed_key", true);
                    // Same update-or-insert pattern as for addresses, keyed on the email address
                    // id.
                    addUpdateOperation(operations, uri, "id=?", new String[]{Integer.toString(emailAddress.getId())}, values);

                    // And denormalize join to EmailAddresses
                    addContactEmailAddressOperation(operations, contactDataId, emailAddress.getId());
                }
            }

            // Phone Numbers
            if (contactData.getPhoneNumbers() != null && contactData.getPhoneNumbers().size() > 0) {
                for (PhoneNumber phoneNumber : contactData.getPhoneNumbers()) {
                    // Add phone number
                    uri = PCOContentProvider.PhoneNumbers.CONTENT_URI;
                    values = phoneNumberToContentValues(phoneNumber, true);
                    values.put("phone_numbers.insert_if_needed_key", true);
                    // Same pattern for phone numbers; the values flatten the phone's text setting
                    // into text_setting_ columns of the same row.
                    addUpdateOperation(operations, uri, "id=?", new String[]{Integer.toString(phoneNumber.getId())}, values);

                    // And denormalize join to PhoneNumbers
                    addContactPhoneNumberOperation(operations, contactDataId, phoneNumber.getId());
                }
            }

            // Only a list created inside this call is applied here. As in saveCarriers, failures
            // are logged and not rethrown.
            if (doBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving contact data", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving contact data", e);
                }
            }
        }
    }

    /**
     * Only id and person_id are stored for the contact itself. Its addresses, emails and phones
     * live in their own tables and are reached through the join tables.
     */
    private ContentValues contactDataToContentValues(ContactData contactData, boolean keepId) {
        ContentValues values = new ContentValues();
        if (keepId) {
            values.put("id", contactData.getId());
        }
        values.put("person_id", contactData.getPersonId());
        return values;
    }

    /**
     * Inserts one join row linking contactDataId to addressId. The email and phone helpers below
     * have the same shape, each with its own table and foreign-key column.
     */
    private void addContactAddressOperation(ArrayList<ContentProviderOperation> operations, int contactDataId, int addressId) {
        Uri uri = PCOContentProvider.PeopleContactAddresses.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("contact_id", contactDataId);
        values.put("address_id", addressId);
        addInsertOperation(operations, uri, values);
    }

    private void addContactEmailAddressOperation(ArrayList<ContentProviderOperation> operations, int contactDataId, int emailAddressId) {
        Uri uri = PCOContentProvider.PeopleContactEmailAddresses.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("contact_id", contactDataId);
        values.put("email_address_id", emailAddressId);
        addInsertOperation(operations, uri, values);
    }

    private void addContactPhoneNumberOperation(ArrayList<ContentProviderOperation> operations, int contactDataId, int phoneNumberId) {
        Uri uri = PCOContentProvider.PeopleContactPhoneNumbers.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("contact_id", contactDataId);
        values.put("phone_number_id", phoneNumberId);
        addInsertOperation(operations, uri, values);
    }

    private ContentValues addressToContentValues(Address address, boolean keepId) {
        ContentValues values = new ContentValues();
        if (keepId) {
            values.put("id", address.getId());
        }
        values.put("city", address.getCity());
        values.put("state", address.getState());
        values.put("street", address.getStreet());
        values.put("zip",address.getZip());
        values.put("location", address.getLocation());
        // Booleans go in through ContentValues; cursorToAddress reads primary_indicator back with
        // getInt and treats any nonzero value as true.
        values.put("primary_indicator", address.isPrimary());
        return values;
    }

    private ContentValues emailAddressToContentValues(EmailAddress emailAddress, boolean keepId) {
        ContentValues values = new ContentValues();
        if (keepId) {
            values.put("id", emailAddress.getId());
        }
        values.put("address", emailAddress.getAddress());
        values.put("location", emailAddress.getLocation());
        values.put("primary_indicator", emailAddress.isPrimary());
        return values;
    }

    private ContentValues phoneNumberToContentValues(PhoneNumber phoneNumber, boolean keepId) {
        ContentValues values = new ContentValues();
        if (keepId) {
            values.put("id", phoneNumber.getId());
        }
        values.put("number", phoneNumber.getNumber());
        values.put("location", phoneNumber.getLocation());
        values.put("text_enabled", phoneNumber.isTextEnabled());
        // Every text_setting_ column is read from phoneNumber.getTextSetting(), so each phone
        // number saved must have a text setting object. The carrier name is not stored;
        // loadPhoneNumbers derives it when reading.
        values.put("text_setting_id", phoneNumber.getTextSetting().getId());
        values.put("text_setting_carrier", phoneNumber.getTextSetting().getCarrier());
        values.put("text_setting_display_number", phoneNumber.getTextSetting().getDisplayNumber());
        values.put("text_setting_normalized_number", phoneNumber.getTextSetting().getNormalizedNumber());
        values.put("text_setting_general_emails_enabled", phoneNumber.getTextSetting().isGeneralEmailsEnabled());
        values.put("text_setting_reminders_enabled", phoneNumber.getTextSetting().isRemindersEnabled());
        values.put("text_setting_scheduling_replies_enabled", phoneNumber.getTextSetting().isSchedulingRepliesEnabled());
        values.put("text_setting_scheduling_requests_enabled", phoneNumber.getTextSetting().isSchedulingRequestsEnabled());
        values.put("primary_indicator", phoneNumber.isPrimary());
        return values;
    }

    @Override
    public List<EmailAddress> loadEmailAddresses(int contactId, Context context) {
        // Returns null rather than an empty list when no row comes back, and the cursor is closed
        // in both cases. Reads the email address rows linked to the contact.
        List<EmailAddress> emailAddresses = null;
        Uri uri = PCOContentProvider.EmailAddresses.CONTENT_URI;
        String[] projection = null;
        // The subquery goes through the contact_data_email_addresses join table written by
        // addContactEmailAddressOperation. The null projection returns every column that
        // cursorToEmailAddress needs, and the null order leaves row order to the provider.
        String where = "id IN (SELECT email_address_id FROM contact_data_email_addresses WHERE contact_id=?)";
        String[] whereArgs = {Integer.toString(contactId)};
        String orderBy = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, where, whereArgs, orderBy);
        if (moveCursorToFirst(cursor)) {
            emailAddresses = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                emailAddresses.add(cursorToEmailAddress(cursor));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return emailAddresses;
    }

    @Override
    public List<Address> loadAddresses(int contactId, Context context) {
        // Same pattern as loadEmailAddresses over contact_data_addresses: null when the contact
        // has no linked address rows, otherwise one Address per row, with the cursor closed before
        // returning.
        List<Address> addresses = null;
        Uri uri = PCOContentProvider.Addresses.CONTENT_URI;
        String[] projection = null;
        String where = "id IN (SELECT address_id FROM contact_data_addresses WHERE contact_id=?)";
        String[] whereArgs = {Integer.toString(contactId)};
        String orderBy = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, where, whereArgs, orderBy);
        if (moveCursorToFirst(cursor)) {
            addresses = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                addresses.add(cursorToAddress(cursor));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return addresses;
    }

    /**
     * Reads the current row only. Boolean columns come back as integers, so primary_indicator 1
     * gives true and 0 gives false.
     */
    public Address cursorToAddress(Cursor cursor) {
        Address result = new Address();
        result.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        result.setCity(cursor.getString(cursor.getColumnIndexOrThrow("city")));
        result.setState(cursor.getString(cursor.getColumnIndexOrThrow("state")));
        result.setStreet(cursor.getString(cursor.getColumnIndexOrThrow("street")));
        result.setZip(cursor.getString(cursor.getColumnIndexOrThrow("zip")));
        result.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
        result.setPrimary(cursor.getInt(cursor.getColumnIndexOrThrow("primary_indicator")) != 0);
        return result;
    }

    public EmailAddress cursorToEmailAddress(Cursor cursor) {
        EmailAddress result = new EmailAddress();
        result.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        result.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
        result.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
        result.setPrimary(cursor.getInt(cursor.getColumnIndexOrThrow("primary_indicator")) != 0);
        return result;
    }

    /**
     * phoneNumberToContentValues never writes carrier_name. loadPhoneNumbers supplies it as a
     * computed column, and a cursor without it makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public PhoneNumber cursorToPhoneNumber(Cursor cursor) {
        PhoneNumber result = new PhoneNumber();
        result.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        result.setNumber(cursor.getString(cursor.getColumnIndexOrThrow("number")));
        result.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));
        result.setTextEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("text_enabled")) != 0);
        result.setCarrierName(cursor.getString(cursor.getColumnIndexOrThrow("carrier_name")));
        result.getTextSetting().setId(cursor.getInt(cursor.getColumnIndexOrThrow("text_setting_id")));
        result.getTextSetting().setCarrier(cursor.getString(cursor.getColumnIndexOrThrow("text_setting_carrier")));
        result.getTextSetting().setDisplayNumber(cursor.getString(cursor.getColumnIndexOrThrow("text_setting_display_number")));
        result.getTextSetting().setNormalizedNumber(cursor.getString(cursor.getColumnIndexOrThrow("text_setting_normalized_number")));
        result.getTextSetting().setGeneralEmailsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("text_setting_general_emails_enabled")) != 0);
        result.getTextSetting().setRemindersEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("text_setting_reminders_enabled")) != 0);
        result.getTextSetting().setSchedulingRepliesEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("text_setting_scheduling_replies_enabled")) != 0);
        result.getTextSetting().setSchedulingRequestsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("text_setting_scheduling_requests_enabled")) != 0);
        result.setPrimary(cursor.getInt(cursor.getColumnIndexOrThrow("primary_indicator")) != 0);
        return result;
    }

    @Override
    public List<PhoneNumber> loadPhoneNumbers(int contactId, Context context) {
        List<PhoneNumber> phoneNumbers = null;
        Uri uri = PCOContentProvider.PhoneNumbers.CONTENT_URI;
        // cursorToPhoneNumber reads carrier_name: the carrier's name for the text setting's carrier.
        String[] projection = {"*", "(SELECT carrier_name FROM carriers WHERE carriers.carrier_value = phone_numbers.text_setting_carrier) AS carrier_name"};
        // In the projection above, when no carrier row has a carrier_value equal to
        // text_setting_carrier, the subquery yields NULL and carrier_name reads as null.
        String where = "id IN (SELECT phone_number_id FROM contact_data_phone_numbers WHERE contact_id=?)";
        String[] whereArgs = {Integer.toString(contactId)};
        String orderBy = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, where, whereArgs, orderBy);
        // As with the other loads, the list stays null when the contact has no linked phone rows.
        if (moveCursorToFirst(cursor)) {
            phoneNumbers = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                phoneNumbers.add(cursorToPhoneNumber(cursor));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return phoneNumbers;
    }
}
