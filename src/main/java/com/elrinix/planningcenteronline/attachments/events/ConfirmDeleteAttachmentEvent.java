/*
 * Bus message with no fields; its type alone carries the meaning.
 */
package com.elrinix.planningcenteronline.attachments.events;

public class ConfirmDeleteAttachmentEvent {

    @Override
    public String toString() {
        return "ConfirmDeleteAttachmentEvent{}";
    }
}
