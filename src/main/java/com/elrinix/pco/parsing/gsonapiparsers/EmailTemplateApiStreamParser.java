/*
 * Parses email template resources into EmailTemplate models. One related parser is registered
 * under the relationship "template_owner". When linkRelated receives that owner, it records both
 * the owner's id and its type, so the type travels with the id. Attribute names are matched
 * ignoring case.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.EmailTemplate;
import com.elrinix.pco.models.EmailTemplates;
import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.TemplateOwner;
import com.elrinix.pco.models.TemplateOwners;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class EmailTemplateApiStreamParser extends BaseApiStreamParser<EmailTemplate, EmailTemplates> {

    public EmailTemplateApiStreamParser(ApiParser<TemplateOwner, TemplateOwners> templateOwnerParser) {
        super(EmailTemplate.class, EmailTemplates.class);
        registerParser("N/A", "template_owner", false, templateOwnerParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware item, EmailTemplate model) {
        if ("template_owner".equals(relationshipName)) {
            model.setTemplateOwnerId(((TemplateOwner) item).getId());
            // The type comes from the related item itself, not from the "N/A" type name given at
            // registration.
            model.setTemplateOwnerType(item.getType());
        }
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, EmailTemplate item) throws IOException {
        // Because of equalsIgnoreCase, created_at, CREATED_AT and Created_At all reach the same
        // setter. Both timestamps are kept as strings.
        if (attributeName.equalsIgnoreCase("created_at")) {
            item.setCreatedAt(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equalsIgnoreCase("html_body")) {
            item.setHtmlBody(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equalsIgnoreCase("kind")) {
            item.setKind(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equalsIgnoreCase("subject")) {
            item.setSubject(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equalsIgnoreCase("updated_at")) {
            item.setUpdatedAt(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }

}
