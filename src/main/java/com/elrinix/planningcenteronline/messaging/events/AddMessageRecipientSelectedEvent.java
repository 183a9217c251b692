/*
 * Event that carries one person, picked as a message recipient, as a final field set in the
 * constructor; toString prints that person inside braces after the class name.
 */
package com.elrinix.planningcenteronline.messaging.events;

import com.elrinix.pco.models.people.Person;

public class AddMessageRecipientSelectedEvent
{
  public final Person person;

  public AddMessageRecipientSelectedEvent(Person person) {
    this.person = person;
  }

  @Override
  public String toString()
  {
    return "AddMessageRecipientSelectedEvent{" +
        "person=" + person +
        '}';
  }
}
