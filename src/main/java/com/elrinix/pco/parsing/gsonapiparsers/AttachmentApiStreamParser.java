/*
 * Parses attachments together with their relationships. The constructor registers two parsers:
 * "attachable", whose single item's id and type become the attachment's linked object, and
 * "attachment_types", a container whose item ids are joined into one comma-separated string.
 * Attributes are matched ignoring case, with page_order flattened into a comma-separated string
 * the same way. Once links are read, afterLinks turns the absolute self link into a
 * path-plus-query API link.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachable;
import com.elrinix.pco.models.Attachables;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.AttachmentType;
import com.elrinix.pco.models.AttachmentTypes;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AttachmentApiStreamParser extends BaseApiStreamParser<Attachment, Attachments> {

    public AttachmentApiStreamParser(ApiParser<Attachable, Attachables> attachableParser,
                                     ApiParser<AttachmentType, AttachmentTypes> attachmentTypeParser) {
        super(Attachment.class, Attachments.class);
        registerParser("N/A", "attachable", false, attachableParser);
        registerParser("AttachmentType", "attachment_types", true, attachmentTypeParser);
    }

    @Override
    protected void linkRelated(String key, JsonApiDotOrgAware relationship, Attachment attachment) {
        if ("attachable".equals(key)) {
            // Both the id and the type of the related item are kept, so the linked object's kind
            // is known and not only its number.
            attachment.setLinkedObjectId(((Attachable)relationship).getId());
            attachment.setLinkedObjectType(relationship.getType());
        }
    }

    @Override
    protected void attachContainer(String key, ModelContainer types, Attachment attachment) {
        if ("attachment_types".equals(key)) {
            List<String> typeIds = new ArrayList<>();
            // Unchecked cast: the raw container is taken to hold AttachmentType items because this
            // key was registered with the attachment type parser.
            for (AttachmentType item : (List<AttachmentType>) types.getDataItemList()) {
                typeIds.add(Integer.toString(item.getId()));
            }
            // Ids 3 and 7 give "3,7" with no space, unlike the ", " used for arrangement
            // sequences; an empty container gives "".
            StringBuilder sb = new StringBuilder();
            for (String id : typeIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
            attachment.setCommaSeparatedAttachmentTypeIds(sb.toString());
        }
    }

    @Override
    protected void parseAttribute(String name, JsonReader in, Attachment attachment) throws IOException {
        if (name.equalsIgnoreCase("pco_type")) {
            attachment.setAttachmentType(readString(in));
        } else if (name.equalsIgnoreCase("filename")) {
            attachment.setFilename(readString(in));
        } else if (name.equalsIgnoreCase("display_name")) {
            attachment.setDisplayName(readString(in));
        } else if (name.equalsIgnoreCase("url")) {
            attachment.setUrl(readString(in));
        } else if (name.equalsIgnoreCase("streamable")) {
            attachment.setStreamable(readBoolean(in));
        } else if (name.equalsIgnoreCase("web_streamable")) {
            attachment.setWebStreamable(readBoolean(in));
        } else if (name.equalsIgnoreCase("downloadable")) {
            attachment.setDownloadable(readBoolean(in));
        } else if (name.equalsIgnoreCase("allow_mp3_download")) {
            attachment.setAllowMp3Download(readBoolean(in));
        } else if (name.equalsIgnoreCase("created_at")) {
            attachment.setCreatedAt(readString(in));
        } else if (name.equalsIgnoreCase("created_by_id")) {
            attachment.setCreatedById(readInt(in));
        } else if (name.equalsIgnoreCase("updated_at")) {
            attachment.setUpdatedAt(readString(in));
        } else if (name.equalsIgnoreCase("content_type")) {
            attachment.setContentType(readString(in));
        } else if (name.equalsIgnoreCase("page_order")) {
            List<String> pageOrderList = readStringList(in);
            StringBuilder sb = new StringBuilder();
            // An empty or non-array page_order leaves sb empty, so null is stored instead of "";
            // ["2", "1", "3"] gives "2,1,3".
            if (pageOrderList != null && pageOrderList.size() > 0) {
                for (String pageOrderItem : pageOrderList) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(pageOrderItem);
                }
            }
            attachment.setCommaSeparatedPageOrder(sb.length() > 0 ? sb.toString() : null);
        } else if (name.equalsIgnoreCase("has_preview")) {
            attachment.setHasPreview(readBoolean(in));
        } else if (name.equalsIgnoreCase("remote_link")) {
            attachment.setRemoteLink(readString(in));
        } else {
            skipValue(in, name);
        }
    }

    @Override
    protected void afterLinks(JsonApiDotOrgAware item) {
        // The hook takes any JsonApiDotOrgAware, so only Attachment items are changed and others
        // pass through untouched.
        if (item instanceof Attachment) {
            String qualifiedSelfLink = item.getLinks().get("self");
            String relativeLink = qualifiedSelfLink;
            try {
                URL selfUrl = new URL(qualifiedSelfLink);
                // An absolute link with path /a/5 and query x=1 becomes "/a/5?x=1"; a link that
                // URL cannot parse is kept whole.
                relativeLink = selfUrl.getPath();
                if (selfUrl.getQuery() != null) {
                    relativeLink += "?" + selfUrl.getQuery();
                }
            } catch (MalformedURLException e) {
                // do nothing -- keep qualifiedSelfLink
            }
            ((Attachment)item).setApiLink(relativeLink);
        }
    }

}
