/*
 * Binds the TemplateOwner model and its container to the base stream parser, adding no attribute,
 * relationship or write handling of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.TemplateOwner;
import com.elrinix.pco.models.TemplateOwners;

public class TemplateOwnerApiStreamParser extends BaseApiStreamParser<TemplateOwner, TemplateOwners> {
    public TemplateOwnerApiStreamParser()  {
        super(TemplateOwner.class, TemplateOwners.class);
    }
}
