/*
 * Parses messages. Attribute names map to Message setters, the nested file object is flattened by
 * running its fields through the same attribute handling, and two relationships are resolved. The
 * constructor registers a message-group parser under message_group and a person parser under to,
 * and linkRelated copies their ids onto the message. attachIncluded then copies count and subject
 * from an included MessageGroup only when its id equals the message's group id, so that copy
 * depends on the id having been linked.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import android.text.TextUtils;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.Message;
import com.elrinix.pco.models.people.MessageGroup;
import com.elrinix.pco.models.people.MessageGroups;
import com.elrinix.pco.models.people.Messages;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class MessageApiStreamParser extends BaseApiStreamParser<Message, Messages> {

    public MessageApiStreamParser(
            ApiParser<MessageGroup, MessageGroups> messageGroupParser,
            ApiParser<Person, People> personParser) {
        super(Message.class, Messages.class);
        registerParser("MessageGroup", "message_group", false, messageGroupParser);
        // The Person parser is registered under the relationship name to, matching the linkRelated
        // branch that sets the recipient person id.
        registerParser("Person", "to", false, personParser);
    }

    @Override
    protected void parseAttribute(String name, JsonReader jsonReader, Message message) throws IOException {
        if (name.equals("app_name")) {
            message.setAppName(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("bounced_at")) {
            message.setBouncedAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("created_at")) {
            message.setCreatedAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("delivery_status")) {
            message.setDeliveryStatus(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("file")) {
            // The file object is handed to the inherited parseAttributes with the same message, so
            // its inner fields, such as url, come back through this method. A top-level url would
            // be stored the same way.
            parseAttributes(jsonReader, message);
        } else if (name.equals("url")) {
            message.setFileUrl(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("from_address")) {
            message.setFromAddress(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("from_name")) {
            message.setFromName(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("kind")) {
            message.setKind(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("read_at")) {
            message.setReadAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("reject_reason")) {
            message.setRejectReason(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("rejection_notification_sent_at")) {
            message.setRejectionNotificationSentAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("sent_at")) {
            message.setSentAt(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("subject")) {
            message.setSubject(BaseStreamParser.readString(jsonReader));
        } else if (name.equals("to_addresses")) {
            message.setToAddresses(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, name);
        }
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware aware, Message message) {
        // Only message_group and to are handled; any other relationship name leaves the message
        // unchanged.
        if ("message_group".equals(relationshipName)) {
            message.setMessageGroupId(((MessageGroup)aware).getId());
        } else if ("to".equals(relationshipName)) {
            message.setToPersonId(((Person)aware).getId());
        }
    }

    @Override
    protected void attachIncluded(JsonApiDotOrgAware aware, Message message) {
        if (aware instanceof MessageGroup) {
            String messageGroupId = message.getMessageGroupId();
            MessageGroup messageGroup = (MessageGroup) aware;
            // TextUtils.equals accepts nulls: if neither id is set, the two compare equal;
            // otherwise the ids must match exactly before count and subject are copied.
            if (TextUtils.equals(messageGroupId, messageGroup.getId())) {
                message.setMessageGroupCount(messageGroup.getMessageCount());
                message.setMessageGroupSubject(messageGroup.getSubject());
            }
        }
    }

}
