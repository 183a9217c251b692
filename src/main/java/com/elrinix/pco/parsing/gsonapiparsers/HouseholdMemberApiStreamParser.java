/*
 * Parses household member resources into HouseholdMember models. The constructor registers the
 * person parser under the relationship "person", and linkRelated keeps only the related Person's
 * id on the member. parseAttribute reads the child flag as a boolean, and reads the names, the
 * thumbnail URL and both schedule permission fields as strings.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.HouseholdMembers;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class HouseholdMemberApiStreamParser extends BaseApiStreamParser<HouseholdMember, HouseholdMembers> {

    public HouseholdMemberApiStreamParser(ApiParser<Person, People> personParser) {
        super(HouseholdMember.class, HouseholdMembers.class);
        registerParser("Person", "person", false, personParser);
    }

    @Override
    protected void linkRelated(String relationshipName, JsonApiDotOrgAware item, HouseholdMember model) {
        // The item arriving under "person" must be a Person, or the cast throws. Any other
        // relationship name leaves the model unchanged.
        if ("person".equals(relationshipName)) {
            model.setPersonId(((Person) item).getId());
        }
    }

    @Override
    protected void parseAttribute(String attributeName, JsonReader jsonReader, HouseholdMember item) throws IOException {
        // Each call consumes exactly one value. Unknown names are handed to skipValue so the next
        // name can be read.
        if (attributeName.equals("child")) {
            item.setChild(BaseStreamParser.readBoolean(jsonReader));
        } else if (attributeName.equals("full_name")) {
            item.setFullName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("first_name")) {
            item.setFirstName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("last_name")) {
            item.setLastName(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("photo_thumbnail_url")) {
            item.setPhotoThumbnailUrl(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("schedule_managee_permission")) {
            // The managee and manager attribute names differ by a single letter. Swapping them
            // would store each permission in the other field without any error.
            item.setScheduleManageePermission(BaseStreamParser.readString(jsonReader));
        } else if (attributeName.equals("schedule_manager_permission")) {
            item.setScheduleManagerPermission(BaseStreamParser.readString(jsonReader));
        } else {
            BaseStreamParser.skipValue(jsonReader, attributeName);
        }
    }
}
