package com.elrinix.planningcenteronline.attachments.events;

import com.elrinix.pco.models.Attachment;

/**
 * Posted when an attachment is tapped, to open it. firstUserType tells whether attachment types
 * restrict who may view it, and secondUserType holds the comma separated attachment type ids the
 * viewer has (null for none).
 */
public class AttachmentSelectedEvent {
    public final Attachment attachment;
    public final boolean firstUserType;
    public final String secondUserType;

    public AttachmentSelectedEvent(Attachment attachment, boolean firstUserType, String secondUserType) {
        this.attachment = attachment;
        this.firstUserType = firstUserType;
        this.secondUserType = secondUserType;
    }
}
