/*
 * Event carrying the recipients' person ids and the Person objects added while editing. Both lists
 * are stored by reference as given; the fields are final but the lists are not copied.
 */
package com.elrinix.planningcenteronline.people.sendmessages.events;

import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;

public class DoneEditingMessageRecipientsEvent {

    public final ArrayList<Integer> recipientPersonIds;
    public final ArrayList<Person> addedPeople;


    public DoneEditingMessageRecipientsEvent(ArrayList<Integer> recipientPersonIds, ArrayList<Person> addedPeople) {
        this.recipientPersonIds = recipientPersonIds;
        this.addedPeople = addedPeople;
    }

    @Override
    public String toString() {
        // The ids field is printed under the label recipientPeopleIds.
        return "DoneEditingMessageRecipientsEvent{" + "recipientPeopleIds=" + recipientPersonIds + ", addedPeople=" + addedPeople + '}';
    }
}
