/*
 * Immutable event that pairs a person id with the phone number saved for that person. Both fields
 * are final and set once in the constructor, and toString lists them in braces.
 */
package com.elrinix.planningcenteronline.messaging.events;

import com.elrinix.pco.models.people.PhoneNumber;

public class SavePhoneNumberDoneEvent
{
  public final int personId;
  public final PhoneNumber phoneNumber;

  public SavePhoneNumberDoneEvent(int personId, PhoneNumber phoneNumber) {
    this.personId = personId;
    this.phoneNumber = phoneNumber;
  }

  @Override
  public String toString()
  {
    return "SavePhoneNumberDoneEvent{" +
        "personId=" + personId +
        ", phoneNumber=" + phoneNumber +
        '}';
  }
}
