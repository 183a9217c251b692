/*
 * Immutable message reporting that an email template was picked. It holds only that template
 * object for subscribers to read.
 */
package com.elrinix.planningcenteronline.people.events;

import com.elrinix.pco.models.EmailTemplate;

public class EmailTemplateSelectedEvent {

    public final EmailTemplate emailTemplate;

    public EmailTemplateSelectedEvent(EmailTemplate emailTemplate) {
        this.emailTemplate = emailTemplate;
    }

    @Override
    public String toString() {
        return "WelcomeEmailTemplateSelectedEvent [emailTemplate=" + emailTemplate + "]";
    }
}
