/*
 * Reads NotifiablePreference attributes from a JSON:API stream, including two nested value objects
 * that each carry an enabled flag. No relationships are registered, so parseAttribute is the only
 * hook this class overrides.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.elrinix.pco.models.people.NotifiablePreference;
import com.elrinix.pco.models.people.NotifiablePreferenceValue;
import com.elrinix.pco.models.people.NotifiablePreferences;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class NotifiablePreferenceApiStreamParser extends BaseApiStreamParser<NotifiablePreference, NotifiablePreferences> {


    public NotifiablePreferenceApiStreamParser() {
        super(NotifiablePreference.class, NotifiablePreferences.class);
    }

    /**
     * For a JSON null it consumes the token with nextNull, so the stream advances, and returns
     * null. Otherwise it reads one object, sets enabled when a key equals "enabled" in any letter
     * case (for example "Enabled": true), and skips every other key. A value that is neither null
     * nor an object makes beginObject throw IllegalStateException.
     */
    private NotifiablePreferenceValue readPreferenceValue(JsonReader reader) throws IOException {
        NotifiablePreferenceValue notifiablePreferenceValue = null;
        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            notifiablePreferenceValue = new NotifiablePreferenceValue();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("enabled")) {
                    notifiablePreferenceValue.setEnabled(BaseStreamParser.readBoolean(reader));
                } else {
                    BaseStreamParser.skipValue(reader, name);
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return notifiablePreferenceValue;
    }

    @Override
    protected void parseAttribute(String name, JsonReader reader, NotifiablePreference destination) throws IOException {
        // Unlike the keys inside the nested value objects, attribute names here are matched
        // case-sensitively, so "Label" would be skipped.
        if (name.equals("disabled_value")) {
            destination.setDisabledValue(readPreferenceValue(reader));
        } else if (name.equals("enabled_value")) {
            destination.setEnabledValue(readPreferenceValue(reader));
        } else if (name.equals("label")) {
            destination.setLabel(BaseStreamParser.readString(reader));
        } else if (name.equals("option_key")) {
            destination.setOptionKey(BaseStreamParser.readString(reader));
        } else if (name.equals("position")) {
            destination.setPosition(BaseStreamParser.readInt(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
