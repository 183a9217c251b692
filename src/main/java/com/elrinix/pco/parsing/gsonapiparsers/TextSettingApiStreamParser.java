package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.people.TextSetting;
import com.elrinix.pco.models.people.TextSettings;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import hd.a_2;

import java.io.IOException;

public class TextSettingApiStreamParser extends BaseApiStreamParser<TextSetting, TextSettings> {
    public TextSettingApiStreamParser() {
        super(TextSetting.class, TextSettings.class);
    }

    /**
     * Writes only the four notification flags; carrier and the phone numbers are read but never
     * sent back. All four flags are written every time, so false values are sent too.
     */
    @Override
    protected void writeAttributes(n_2 writer, TextSetting obj) {
        n_2 attributesNode = writer.s("attributes");
        attributesNode.n("general_emails_enabled", obj.isGeneralEmailsEnabled());
        attributesNode.n("reminders_enabled", obj.isRemindersEnabled());
        attributesNode.n("scheduling_replies_enabled", obj.isSchedulingRepliesEnabled());
        attributesNode.n("scheduling_requests_enabled", obj.isSchedulingRequestsEnabled());
    }

    @Override
    protected void readField(String field, a_2 reader, TextSetting obj) throws IOException {
        // Any attribute not listed here is passed to skipValue.
        if (field.equals("carrier")) {
            obj.setCarrier(BaseStreamParser.readString(reader));
        } else if (field.equals("display_number")) {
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
