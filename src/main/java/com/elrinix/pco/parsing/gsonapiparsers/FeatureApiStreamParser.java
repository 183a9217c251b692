/*
 * Reads a feature's enabled flag as a boolean and its name as a string into a Feature model. Other
 * attributes go to skipValue, and no related parsers are registered.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.Feature;
import com.elrinix.pco.models.people.Features;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class FeatureApiStreamParser extends BaseApiStreamParser<Feature, Features> {

    public FeatureApiStreamParser() {
        super(Feature.class, Features.class);
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, Feature item) throws IOException {
        // Each branch consumes exactly one value so the reader stays aligned with the next
        // attribute name.
        if (attributeName.equals("enabled")) {
            item.setEnabled(BaseStreamParser.readBoolean(jsonReader));
        } else if (attributeName.equals("name")) {
            item.setName(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
