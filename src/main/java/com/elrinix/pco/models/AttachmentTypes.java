/*
 * Container type that holds a list of AttachmentType items.
 */
package com.elrinix.pco.models;

public class AttachmentTypes extends BaseModelContainer<AttachmentType> {
}
