package com.elrinix.pco.parsing.gsonapiparsers;

import ad.n_2;

import com.elrinix.pco.models.people.DeliveryPreference;
import com.elrinix.pco.models.people.DeliveryPreferences;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import hd.a_2;

import java.io.IOException;

public class DeliveryPreferenceApiStreamParser extends BaseApiStreamParser<DeliveryPreference, DeliveryPreferences> {
    public DeliveryPreferenceApiStreamParser() {
        super(DeliveryPreference.class, DeliveryPreferences.class);
    }

    @Override
    protected void writeAttributes(n_2 bodyWriter, DeliveryPreference preference) {
        n_2 attributesWriter = bodyWriter.s("attributes");
        attributesWriter.p("app_id", preference.getAppId());
        attributesWriter.p("notifiable_key", preference.getNotifiableKey());
        attributesWriter.p("option_key", preference.getOptionKey());
        attributesWriter.n("enabled", preference.isEnabled());
    }

    @Override
    protected void readAttribute(String attributeName, a_2 jsonReader, DeliveryPreference item) throws IOException {
        if (attributeName.equals("app_id")) {
            item.setAppId(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("notifiable_key")) {
            item.setNotifiableKey(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("option_key")) {
            item.setOptionKey(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("enabled")) {
            item.setEnabled(BaseStreamParser.readBoolean(jsonReader));
        } else {
            // Attributes other than the four above are skipped, so they are neither kept on the
            // item nor written back by writeAttributes.
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
