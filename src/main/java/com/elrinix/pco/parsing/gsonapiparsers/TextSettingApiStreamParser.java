/*
 * Converts text message settings between model and JSON API form. parseAttribute reads the carrier
 * and both number strings plus four boolean notification switches. addAttributes writes back only
 * those four booleans, so carrier, display number and normalized number are read but never sent by
 * this parser.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class TextSettingApiStreamParser extends BaseApiStreamParser<TextSetting, TextSettings> {
    public TextSettingApiStreamParser() {
        super(TextSetting.class, TextSettings.class);
    }

    @Override
    protected void addAttributes(JsonObject writer, TextSetting obj) {
        // An "attributes" object must already exist in writer, or getAsJsonObject returns null and
        // the next call throws a NullPointerException.
        JsonObject attributesNode = writer.getAsJsonObject("attributes");
        // All four flags are written on every call with no null or change check, so unchanged
        // values are sent as well.
        attributesNode.addProperty("general_emails_enabled", obj.isGeneralEmailsEnabled());
        attributesNode.addProperty("reminders_enabled", obj.isRemindersEnabled());
        attributesNode.addProperty("scheduling_replies_enabled", obj.isSchedulingRepliesEnabled());
        attributesNode.addProperty("scheduling_requests_enabled", obj.isSchedulingRequestsEnabled());
    }

    @Override
    protected void parseAttribute(String field, JsonReader reader, TextSetting obj) throws IOException {
        if (field.equals("carrier")) {
            obj.setCarrier(BaseStreamParser.readString(reader));
        } else if (field.equals("display_number")) {
            // display_number and normalized_number are stored as separate strings; neither is
            // derived from the other here.
            obj.setDisplayNumber(BaseStreamParser.readString(reader));
        } else if (field.equals("general_emails_enabled")) {
            obj.setGeneralEmailsEnabled(BaseStreamParser.readBoolean(reader));
        } else if (field.equals("normalized_number")) {
            obj.setNormalizedNumber(BaseStreamParser.readString(reader));
        } else if (field.equals("reminders_enabled")) {
            obj.setRemindersEnabled(BaseStreamParser.readBoolean(reader));
        } else if (field.equals("scheduling_replies_enabled")) {
            obj.setSchedulingRepliesEnabled(BaseStreamParser.readBoolean(reader));
        } else if (field.equals("scheduling_requests_enabled")) {
            obj.setSchedulingRequestsEnabled(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, field);
        }
    }
}
