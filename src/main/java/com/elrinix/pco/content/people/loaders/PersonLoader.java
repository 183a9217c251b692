/*
 * Builds one person from local storage. The person row comes from PeopleDataHelper. Email
 * addresses, phone numbers and postal addresses come from ContactDataHelper and are gathered into
 * a fresh ContactData. The person's properties come from PropertiesDataHelper. One observer is
 * registered on five content URIs, so the base class's observer hears a change to any of those
 * sources. When no person is found, it returns null and skips the other queries.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.ContactDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.properties.PropertiesDataHelper;
import com.elrinix.pco.models.people.ContactData;
import com.elrinix.pco.models.people.Person;

public class PersonLoader extends AsyncTaskLoaderBase<Person> {

    private int organizationId;
    private int personId;
    private PeopleDataHelper peopleDataHelper;
    private ContactDataHelper contactDataHelper;
    private PropertiesDataHelper propertiesDataHelper;

    public PersonLoader(Context context, int organizationId, int personId, PeopleDataHelper peopleDataHelper,
                        ContactDataHelper contactDataHelper, PropertiesDataHelper propertiesDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.personId = personId;
        this.peopleDataHelper = peopleDataHelper;
        this.contactDataHelper = contactDataHelper;
        this.propertiesDataHelper = propertiesDataHelper;
    }

    /**
     * Each URI is registered with descendants, so row-level changes count too. Adding a new source
     * of person data means adding its URI here as well.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver()
                .registerContentObserver(PCOContentProvider.People.CONTENT_URI, true, observer);
        getContext().getContentResolver()
                .registerContentObserver(PCOContentProvider.PeopleContactEmailAddresses.CONTENT_URI, true, observer);
        getContext().getContentResolver()
                .registerContentObserver(PCOContentProvider.PeopleContactPhoneNumbers.CONTENT_URI, true, observer);
        getContext().getContentResolver()
                .registerContentObserver(PCOContentProvider.PeopleContactAddresses.CONTENT_URI, true, observer);
        getContext().getContentResolver()
                .registerContentObserver(PCOContentProvider.Properties.CONTENT_URI, true, observer);
    }

    @Override
    public Person loadInBackground() {

        // Looked up by both organization id and person id.
        Person person =  peopleDataHelper.getPerson(organizationId, personId, getContext());
        if (person != null) {
            // A new ContactData replaces whatever the stored person carried, so the returned
            // contact fields come only from the three contact queries below.
            ContactData contactData = ContactData.createNewContactData(personId);
            contactData.setEmailAddresses(contactDataHelper.loadEmailAddresses(personId, getContext()));
            contactData.setPhoneNumbers(contactDataHelper.loadPhoneNumbers(personId, getContext()));
            contactData.setAddresses(contactDataHelper.loadAddresses(personId, getContext()));
            person.setContactData(contactData);
            person.setProperties(propertiesDataHelper.getProperties(personId, "person", getContext()));
        }
        return person;
    }

    @Override
    protected void onReleaseResources(Person data) {

    }
}
