/*
 * Reads the name and value attributes of a carrier resource into a Carrier model as strings. No
 * related parsers are registered, and any other attribute is handed to skipValue so the reader
 * moves past it.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.Carrier;
import com.elrinix.pco.models.people.Carriers;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class CarrierApiStreamParser extends BaseApiStreamParser<Carrier, Carriers> {

    public CarrierApiStreamParser() {
        super(Carrier.class, Carriers.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, Carrier item) throws IOException {
        if (attributeName.equals("name")) {
            item.setName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("value")) {
            item.setValue(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }

}
