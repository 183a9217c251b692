/*
 * Reads plan template records from JSON:API and keeps only the name attribute, skipping every
 * other key. No relationships are registered, so nothing beyond the name is filled in.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.PlanTemplate;
import com.elrinix.pco.models.organization.PlanTemplates;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class PlanTemplateApiStreamParser extends BaseApiStreamParser<PlanTemplate, PlanTemplates> {

    public PlanTemplateApiStreamParser() {
        super(PlanTemplate.class, PlanTemplates.class);
    }

    @Override
    protected void parseAttribute(String key, JsonReader reader, PlanTemplate container) throws IOException {
        if (key.equals("name")) {
            container.setName(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, key);
        }
    }
}
