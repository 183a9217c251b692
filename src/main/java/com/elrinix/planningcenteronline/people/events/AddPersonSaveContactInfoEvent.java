/*
 * Immutable message carrying a person whose contact info is to be saved, together with the ID of
 * the email template chosen for that step.
 */
package com.elrinix.planningcenteronline.people.events;

import com.elrinix.pco.models.people.Person;

public class AddPersonSaveContactInfoEvent {

    public final Person person;
    public final int emailTemplateId;

    public AddPersonSaveContactInfoEvent(Person person, int emailTemplateId) {
        this.person = person;
        this.emailTemplateId = emailTemplateId;
    }

    @Override
    public String toString() {
        return "AddPersonSaveContactInfoEvent [person=" + person + ", emailTemplateId=" + emailTemplateId + "]";
    }
}
