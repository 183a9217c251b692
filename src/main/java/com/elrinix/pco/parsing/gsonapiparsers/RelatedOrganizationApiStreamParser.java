/*
 * Binds the Organization model and its Organizations container to the shared API stream parser
 * with no attribute handling added.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.organization.Organizations;

public class RelatedOrganizationApiStreamParser extends BaseApiStreamParser<Organization, Organizations> {

    public RelatedOrganizationApiStreamParser() {
        super(
                Organization.class,
                Organizations.class);
    }
}
