/*
 * Converts Blockout resources in both directions. parseAttribute maps incoming attribute names
 * onto the model, and linkRelated records the ids of the organization and person relationships
 * read by the two registered nested parsers. addAttributes writes the editable fields back when
 * toNode builds a request body. The written attributes are a subset of those read: created_at,
 * description, settings, time_zone, updated_at and group_identifier are read but never written.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.Blockouts;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class BlockoutApiStreamParser extends BaseApiStreamParser<Blockout, Blockouts> {

    public BlockoutApiStreamParser(ApiParser<Organization, Organizations> organizationApiParser, ApiParser<Person, People> personApiParser) {

        super(Blockout.class, Blockouts.class);
        registerParser("Organization", "organization", false, organizationApiParser);
        registerParser("Person", "person", false, personApiParser);
    }

    @Override
    protected void addAttributes(JsonObject dataObj, Blockout blockout) {

        // This is the object toNode has already put under "attributes". Called before that,
        // getAsJsonObject would return null and the addProperty calls would fail.
        JsonObject attributesObj = dataObj.getAsJsonObject("attributes");

        // Null fields are left out of the body rather than sent as JSON null.
        if (blockout.getEndsAt() != null) {
            attributesObj.addProperty("ends_at", blockout.getEndsAt());
        }
        if (blockout.getReason() != null) {
            attributesObj.addProperty("reason", blockout.getReason());
        }
        if (blockout.getRepeatFrequency() != null) {
            attributesObj.addProperty("repeat_frequency", blockout.getRepeatFrequency());
        }
        if (blockout.getRepeatInterval() != null) {
            attributesObj.addProperty("repeat_interval", blockout.getRepeatInterval());
        }
        if (blockout.getRepeatPeriod() != null) {
            attributesObj.addProperty("repeat_period", blockout.getRepeatPeriod());
        }
        // share is written on every call, unlike the other fields, which are null-checked.
        attributesObj.addProperty("share", blockout.isShare());
        if (blockout.getStartsAt() != null) {
            attributesObj.addProperty("starts_at", blockout.getStartsAt());
        }
        if (blockout.getRepeatUntil() != null) {
            attributesObj.addProperty("repeat_until", blockout.getRepeatUntil());
        }

    }

    @Override
    protected void parseAttribute(String name, JsonReader in, Blockout output) throws IOException {

        // Date and time values are kept as the strings read from the stream; nothing here converts
        // them to date types.
        if (name.equals("created_at")) {
            output.setCreatedAt(readString(in));
        } else if (name.equals("description")) {
            output.setDescription(readString(in));
        } else if (name.equals("ends_at")) {
            output.setEndsAt(readString(in));
        } else if (name.equals("reason")) {
            output.setReason(readString(in));
        } else if (name.equals("repeat_frequency")) {
            output.setRepeatFrequency(readString(in));
        } else if (name.equals("repeat_interval")) {
            output.setRepeatInterval(readString(in));
        } else if (name.equals("repeat_period")) {
            output.setRepeatPeriod(readString(in));
        } else if (name.equals("repeat_until")) {
            output.setRepeatUntil(readString(in));
        } else if (name.equals("settings")) {
            output.setSettings(readString(in));
        } else if (name.equals("share")) {
            output.setShare(readBoolean(in));
        } else if (name.equals("starts_at")) {
            output.setStartsAt(readString(in));
        } else if (name.equals("time_zone")) {
            output.setTimeZone(readString(in));
        } else if (name.equals("updated_at")) {
            output.setUpdatedAt(readString(in));
        } else if (name.equals("group_identifier")) {
            output.setGroupIdentifier(readString(in));
        } else {
            // Unknown attribute names are consumed and ignored.
            skipValue(in, name);
        }
    }

    @Override
    protected void linkRelated(String parsedName, JsonApiDotOrgAware parsedObject, Blockout modelToLink) {
        // The casts match the parsers registered in the constructor under these relationship
        // names.
        if ("organization".equals(parsedName)) {
            modelToLink.setOrganizationId(((Organization) parsedObject).getId());
        } else if ("person".equals(parsedName)) {
            modelToLink.setPersonId(((Person) parsedObject).getId());
        }
    }

}
