/*
 * Converts delivery preference resources in both directions. parseAttribute reads app_id,
 * notifiable_key, option_key and enabled from the stream into a DeliveryPreference, and
 * addAttributes writes the same four fields back into a Gson JsonObject body.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.DeliveryPreferences;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class DeliveryPreferenceApiStreamParser extends BaseApiStreamParser<DeliveryPreference, DeliveryPreferences> {
    public DeliveryPreferenceApiStreamParser() {
        super(DeliveryPreference.class, DeliveryPreferences.class);
    }

    /**
     * bodyWriter must already hold an "attributes" object, because getAsJsonObject returns null
     * when that member is absent and the first addProperty would then throw NullPointerException.
     * A null string from a getter is written as JSON null.
     */
    @Override
    protected void addAttributes(JsonObject bodyWriter, DeliveryPreference preference) {
        JsonObject attributesWriter = bodyWriter.getAsJsonObject("attributes");
        attributesWriter.addProperty("app_id", preference.getAppId());
        attributesWriter.addProperty("notifiable_key", preference.getNotifiableKey());
        attributesWriter.addProperty("option_key", preference.getOptionKey());
        attributesWriter.addProperty("enabled", preference.isEnabled());
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, DeliveryPreference item) throws IOException {
        if (attributeName.equals("app_id")) {
            item.setAppId(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("notifiable_key")) {
            item.setNotifiableKey(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("option_key")) {
            item.setOptionKey(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("enabled")) {
            // enabled is the only boolean; the other three stay strings, matching how
            // addAttributes writes them.
            item.setEnabled(BaseStreamParser.readBoolean(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
