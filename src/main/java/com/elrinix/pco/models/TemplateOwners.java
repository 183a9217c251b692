/*
 * Container of TemplateOwner items; it adds nothing to BaseModelContainer.
 */
package com.elrinix.pco.models;

public class TemplateOwners extends BaseModelContainer<TemplateOwner> {

}
