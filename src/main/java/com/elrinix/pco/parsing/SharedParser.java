package com.elrinix.pco.parsing;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.SkippedAttachments;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;

/**
 * Parses and builds the API documents shared by every area: attachments, tags, skips and files.
 * The parse methods return null for a document they cannot read.
 */
public interface SharedParser {

    Attachments parseAttachments(String json);

    Attachment parseAttachment(String json);

    AttachmentActivity parseAttachmentActivity(String json);

    AttachmentLastPlayed parseAttachmentLastPlayed(String json);

    Tags parseTags(String json);

    TagGroups parseTagGroups(String json);

    SkippedAttachments parseSkipContainer(String json);

    Files parseFileContainer(String json);

    String serializeTagAssignment(TagAssignment tagAssignment);

    String serializeSkip(Skip skip);

    String serializeAttachmentParams(AttachmentParams attachmentParams);

    /**
     * Body that marks an attachment as skipped (true) or not skipped (false).
     */
    String buildSkipBody(boolean shouldSkip);
}
