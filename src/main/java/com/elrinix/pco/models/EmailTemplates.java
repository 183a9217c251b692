/*
 * Container type that holds a list of EmailTemplate items.
 */
package com.elrinix.pco.models;

public class EmailTemplates extends BaseModelContainer<EmailTemplate> {
}
