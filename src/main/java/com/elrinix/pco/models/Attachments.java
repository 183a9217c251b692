/*
 * Container type that holds a list of Attachment items.
 */
package com.elrinix.pco.models;

public class Attachments extends BaseModelContainer<Attachment> {
}
