/*
 * Binds the Attachment model and its Attachments container to the shared API stream parser, adding
 * nothing else.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;

public class RelatedAttachmentApiStreamParser extends BaseApiStreamParser<Attachment, Attachments> {

    public RelatedAttachmentApiStreamParser() {
        super(
                Attachment.class,
                Attachments.class);
    }
}
