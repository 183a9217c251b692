/*
 * Assembles one person's email addresses, phone numbers and postal addresses into a single
 * ContactData and publishes it. The three lists are read one after another on the inherited
 * executor, and the object is posted only after all of them are set, so observers never receive a
 * partly filled record. The observer watches the people table and each of the three contact
 * tables.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.models.people.ContactData;

public class PersonContactInfoLiveData extends BaseContentLiveData<ContactData> {

    private int personId;
    private ContactDataHelper contactDataHelper;

    public PersonContactInfoLiveData(Context context, int personId, ContactDataHelper contactDataHelper) {
        super(context);
        this.personId = personId;
        this.contactDataHelper = contactDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Built only from personId; each list below is set from its own helper call, null
                // included.
                ContactData contactData = ContactData.createNewContactData(personId);
                contactData.setEmailAddresses(contactDataHelper.loadEmailAddresses(personId, context));
                contactData.setPhoneNumbers(contactDataHelper.loadPhoneNumbers(personId, context));
                contactData.setAddresses(contactDataHelper.loadAddresses(personId, context));
                postValueAsync(contactData);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // The people URI is watched alongside the three contact tables, so person changes also
        // reach the observer even though only contact lists are loaded here.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.People.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.PeopleContactEmailAddresses.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.PeopleContactPhoneNumbers.CONTENT_URI,
                true,
                observer);
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.PeopleContactAddresses.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // One unregister call removes the observer from all four URIs.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
