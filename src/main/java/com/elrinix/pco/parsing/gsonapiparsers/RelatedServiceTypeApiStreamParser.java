package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;

/**
 * Parses ServiceType objects so that the the singular ServiceType
 * goes into ServiceTypes
 */

public class RelatedServiceTypeApiStreamParser extends BaseApiStreamParser<ServiceType, ServiceTypes> {

    /**
     * No relationships are registered here, unlike ServiceTypeApiStreamParser, so related service
     * types get only the base parsing.
     */
    public RelatedServiceTypeApiStreamParser() {
        super(ServiceType.class, ServiceTypes.class);
    }
}
