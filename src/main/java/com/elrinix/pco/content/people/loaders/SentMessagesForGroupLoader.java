/*
 * Loads the messages sent to a group from the local store and attaches to each one the recipient's
 * Person, looked up within one organization. A change to either the sent messages or the people
 * content triggers a reload, because both feed the result.
 */
package com.elrinix.pco.content.people.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.MessagesDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.Person;

import java.util.List;

public class SentMessagesForGroupLoader extends AsyncTaskLoaderBase<List<Message>> {

    private int organizationId;

    private String groupIdentifier;

    private MessagesDataHelper messagesDataHelper;

    private PeopleDataHelper peopleDataHelper;

    public SentMessagesForGroupLoader(Context context, int organizationId, String groupIdentifier,
                                      MessagesDataHelper messagesDataHelper, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.groupIdentifier = groupIdentifier;
        this.messagesDataHelper = messagesDataHelper;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        // Both URIs share one observer, so an edit to a recipient's person record refreshes the
        // list just as a change to the messages does.
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.SentMessages.CONTENT_URI, true,
                contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.People.CONTENT_URI, true,
                contentObserver);
    }

    @Override
    protected void onReleaseResources(List<Message> data) {
        // do nothing
    }

    @Override
    public List<Message> loadInBackground() {
        List<Message> messages = messagesDataHelper.getSentMessagesForGroup(groupIdentifier, getContext());
        if (messages != null) {
            for (Message message : messages) {
                Person person = peopleDataHelper.getPerson(organizationId, message.getToPersonId(), getContext());
                // A recipient not stored locally for this organization gets a placeholder Person
                // that holds only the recipient id and empty names, so the message still gets a
                // Person set.
                if (person == null) {
                    person = Person.createPerson(message.getToPersonId(), "", "");
                }
                message.setToPerson(person);
            }
        }
        // A null list from the helper is returned unchanged, and an empty list passes through the
        // loop without any lookups.
        return messages;
    }
}
