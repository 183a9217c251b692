/*
 * Reads AvailableSignup resources from a JSON:API stream. The constructor hands three nested
 * parsers to the base class, so related organization, person and service type resources can be
 * parsed by them. parseAttribute copies the two names and the availability flag onto the model.
 * linkRelated keeps only the ids of the related objects.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.AvailableSignups;
import com.elrinix.pco.models.people.People;
import com.elrinix.pco.models.people.Person;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class AvailableSignupApiStreamParser extends BaseApiStreamParser<AvailableSignup, AvailableSignups> {

    public AvailableSignupApiStreamParser(ApiParser<Organization, Organizations> organizationApiParser, ApiParser<Person, People> personApiParser, ApiParser<ServiceType, ServiceTypes> serviceTypeApiParser) {

        super(AvailableSignup.class, AvailableSignups.class);
        // The first string matches the "type" of entries in an "included" array and the second
        // matches a key under "relationships". Passing false makes each relationship parse as one
        // item rather than a container.
        registerParser("Organization", "organization", false, organizationApiParser);
        registerParser("Person", "person", false, personApiParser);
        registerParser("ServiceType", "service_type", false, serviceTypeApiParser);
    }


    @Override
    protected void parseAttribute(String name, JsonReader in, AvailableSignup output) throws IOException  {
        if (name.equals("organization_name")) {
            output.setOrganizationName(readString(in));
        } else if (name.equals("service_type_name")) {
            output.setServiceTypeName(readString(in));
        } else if (name.equals("signups_available")) {
            output.setSignupsAvailable(readBoolean(in));
        } else {
            // Unlisted attribute names still go through skipValue, so their value is consumed and
            // the reader stays on the next name.
            skipValue(in, name);
        }
    }

    @Override
    protected void linkRelated(String parsedName, JsonApiDotOrgAware parsedObject, AvailableSignup modelToLink) {
        if ("organization".equals(parsedName)) {
            // The cast holds only while "organization" is registered with an Organization parser.
            modelToLink.setOrganizationId(((Organization) parsedObject).getId());
        } else if ("person".equals(parsedName)) {
            modelToLink.setPersonId(((Person) parsedObject).getId());
        } else if ("service_type".equals(parsedName)) {
            modelToLink.setServiceTypeId(((ServiceType) parsedObject).getId());
        }
    }
}
