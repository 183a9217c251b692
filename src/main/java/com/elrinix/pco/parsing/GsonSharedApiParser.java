/*
 * Adapts the per-type stream parsers injected through the constructor to SharedParser. Each parse
 * method passes the JSON string and the matching parser to the base class's parseList or
 * parseSingle, which return null for null input or a document that fails to read. Tag assignments
 * and skips are serialized through their parser's toNode with the resource type name. Attachment
 * params and skip bodies are built by hand as Gson JsonObject trees. The only state is the nine
 * final parser references, set once in the constructor and shared by every call.
 */
package com.elrinix.pco.parsing;

import android.text.TextUtils;

import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentActivities;
import com.elrinix.pco.models.AttachmentActivity;
import com.elrinix.pco.models.AttachmentLastPlayed;
import com.elrinix.pco.models.AttachmentLastPlayedItems;
import com.elrinix.pco.models.AttachmentParams;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.File;
import com.elrinix.pco.models.Files;
import com.elrinix.pco.models.Skip;
import com.elrinix.pco.models.SkippedAttachment;
import com.elrinix.pco.models.SkippedAttachments;
import com.elrinix.pco.models.Skips;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.properties.TagAssignments;
import com.elrinix.pco.models.properties.TagGroup;
import com.elrinix.pco.models.properties.TagGroups;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.gsonapiparsers.ApiParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * SharedParser on the JSON:API stream parsers built by ApiParserFactory.getSharedParser().
 */
public class GsonSharedApiParser extends BaseGsonApiParser implements SharedParser {

    /**
     * Used for both the list document in parseAttachments and the single document in
     * parseAttachment.
     */
    private final ApiParser<Attachment, Attachments> attachmentParser;
    private final ApiParser<Tag, Tags> tagParser;
    private final ApiParser<TagGroup, TagGroups> tagGroupParser;
    private final ApiParser<AttachmentActivity, AttachmentActivities> attachmentActivityParser;
    private final ApiParser<AttachmentLastPlayed, AttachmentLastPlayedItems> attachmentLastPlayedParser;
    /**
     * This parser and skipParser are only used to serialize; no parse method here reads with them.
     */
    private final ApiParser<TagAssignment, TagAssignments> tagAssignmentParser;
    private final ApiParser<Skip, Skips> skipParser;
    private final ApiParser<SkippedAttachment, SkippedAttachments> skippedAttachmentParser;
    private final ApiParser<File, Files> filesParser;

    /**
     * Parsers are stored without checks; if a parser is null, its parse method returns null
     * through the base class's guard.
     */
    public GsonSharedApiParser(ApiParser<Attachment, Attachments> attachmentParser,
                               ApiParser<Tag, Tags> tagParser,
                               ApiParser<TagGroup, TagGroups> tagGroupParser,
                               ApiParser<AttachmentActivity, AttachmentActivities> attachmentActivityParser,
                               ApiParser<AttachmentLastPlayed, AttachmentLastPlayedItems> attachmentLastPlayedParser,
                               ApiParser<TagAssignment, TagAssignments> tagAssignmentParser,
                               ApiParser<Skip, Skips> skipParser,
                               ApiParser<SkippedAttachment, SkippedAttachments> skippedAttachmentParser,
                               ApiParser<File, Files> filesParser) {
        this.attachmentParser = attachmentParser;
        this.tagParser = tagParser;
        this.tagGroupParser = tagGroupParser;
        this.attachmentActivityParser = attachmentActivityParser;
        this.attachmentLastPlayedParser = attachmentLastPlayedParser;
        this.tagAssignmentParser = tagAssignmentParser;
        this.skipParser = skipParser;
        this.skippedAttachmentParser = skippedAttachmentParser;
        this.filesParser = filesParser;
    }

    @Override
    public Attachments parseAttachments(String json) {
        // parseList creates an empty container from the parser, then fills it from the document's
        // data, links, meta and included members.
        return parseList(json, attachmentParser);
    }

    @Override
    public Attachment parseAttachment(String json) {
        return parseSingle(json, attachmentParser);
    }

    @Override
    public AttachmentActivity parseAttachmentActivity(String json) {
        return parseSingle(json, attachmentActivityParser);
    }

    @Override
    public AttachmentLastPlayed parseAttachmentLastPlayed(String json) {
        return parseSingle(json, attachmentLastPlayedParser);
    }

    @Override
    public Tags parseTags(String json) {
        return parseList(json, tagParser);
    }

    @Override
    public TagGroups parseTagGroups(String json) {
        return parseList(json, tagGroupParser);
    }

    @Override
    public SkippedAttachments parseSkipContainer(String json) {
        // Reads through the SkippedAttachment parser, so the result holds SkippedAttachment items
        // rather than Skip objects.
        return parseList(json, skippedAttachmentParser);
    }

    @Override
    public Files parseFileContainer(String json) {
        return parseList(json, filesParser);
    }

    @Override
    public String serializeTagAssignment(TagAssignment tagAssignment) {
        // The toString of the returned node gives compact JSON with no added whitespace.
        return tagAssignmentParser.toNode(tagAssignment, "TagAssignment").toString();
    }

    @Override
    public String serializeSkip(Skip skip) {
        return skipParser.toNode(skip, "Skip").toString();
    }

    /**
     * {"data":{"type":"Attachment","attributes":{file_upload_identifier, filename, remote_link,
     * page_order}}}; null fields are left out, page_order ("2,1,3") is sent as an array of ids.
     */
    @Override
    public String serializeAttachmentParams(AttachmentParams attachmentParams) {
        // The tree is built before the null check, so null params still give
        // {"data":{"type":"Attachment","attributes":{}}}.
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        data.addProperty("type", "Attachment");
        data.add("attributes", attributes);
        root.add("data", data);
        if (attachmentParams != null) {
            if (attachmentParams.fileUploadIdentifier != null) {
                attributes.addProperty("file_upload_identifier", attachmentParams.fileUploadIdentifier);
            }
            if (attachmentParams.filename != null) {
                attributes.addProperty("filename", attachmentParams.filename);
            }
            if (attachmentParams.remoteLink != null) {
                attributes.addProperty("remote_link", attachmentParams.remoteLink);
            }
            // TextUtils.isEmpty treats null and "" alike, so either leaves page_order out
            // entirely.
            if (!TextUtils.isEmpty(attachmentParams.pageOrder)) {
                JsonArray pageOrder = new JsonArray();
                // For " 2, ,1,3 ", split gives " 2", " ", "1" and "3 "; trimming and skipping
                // blanks yields ["2","1","3"], with the ids kept as JSON strings. A lone ","
                // splits into nothing, since split drops trailing empty parts, and sends an empty
                // array.
                for (String page : attachmentParams.pageOrder.split(",")) {
                    if (!TextUtils.isEmpty(page.trim())) {
                        pageOrder.add(page.trim());
                    }
                }
                attributes.add("page_order", pageOrder);
            }
        }
        // Gson's JsonObject keeps insertion order, so "type" is written before "attributes".
        return root.toString();
    }

    /**
     * {"data":{"type":"SkippedAttachment","attributes":{"skipped":true|false}}}.
     */
    @Override
    public String buildSkipBody(boolean shouldSkip) {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();
        // addProperty with a boolean writes the JSON literal true or false, not a quoted string.
        attributes.addProperty("skipped", shouldSkip);
        data.addProperty("type", "SkippedAttachment");
        data.add("attributes", attributes);
        root.add("data", data);
        return root.toString();
    }
}
