/*
 * Maps each known attribute of an Organization resource onto its setter, reading booleans, strings
 * and ints from the stream and skipping anything else. It registers no relationships, so all of
 * its work happens in parseAttribute. The one derived value is the date format, which arrives as
 * text and is stored as a number.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.stream.JsonReader;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import java.io.IOException;

public class OrganizationApiStreamParser extends BaseApiStreamParser<Organization, Organizations> {

    public OrganizationApiStreamParser() {
        super(Organization.class, Organizations.class);
    }

    @Override
    protected void parseAttribute(String name, JsonReader reader, Organization destination) throws IOException {
        if (name.equals("beta")) {
            destination.setBeta(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("name")) {
            destination.setName(BaseStreamParser.readString(reader));
        } else if (name.equals("owner_name")) {
            destination.setOwnerName(BaseStreamParser.readString(reader));
        } else if (name.equals("music_stand_enabled")) {
            destination.setMusicStandEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("projector_enabled")) {
            destination.setProjectorEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("ccli_connected")) {
            destination.setCcliConnected(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("secret")) {
            destination.setSecret(BaseStreamParser.readInt(reader));
        } else if (name.equals("date_format")) {
            // The text format becomes a number. "EU" gives 2, and any other result, including
            // null, gives the default 1, so "US" is stored as 1.
            String readDateFormat = BaseStreamParser.readString(reader);
            int dateFormat = 1;
            if ("EU".equals(readDateFormat)) {
                dateFormat = 2;
            }
            destination.setDateFormat(dateFormat);
        } else if (name.equals("twenty_four_hour_time")) {
            destination.setTwentyFourHourTime(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("time_zone")) {
            destination.setTimeZone(BaseStreamParser.readString(reader));
        } else if (name.equals("legacy_id")) {
            destination.setLegacyId(BaseStreamParser.readInt(reader));
        } else if (name.equals("people_allowed")) {
            destination.setPeopleAllowed(BaseStreamParser.readInt(reader));
        } else if (name.equals("people_remaining")) {
            destination.setPeopleRemaining(BaseStreamParser.readInt(reader));
        } else if (name.equals("rehearsal_mix_enabled")) {
            destination.setRehearsalMixEnabled(BaseStreamParser.readBoolean(reader));
        } else if (name.equals("rehearsal_pack_connected")) {
            destination.setRehearsalPackConnected(BaseStreamParser.readBoolean(reader));
        } else {
            BaseStreamParser.skipValue(reader, name);
        }
    }

}
