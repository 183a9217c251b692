/*
 * Typed BaseModelContainer that holds AttachmentLastPlayed models.
 */
package com.elrinix.pco.models;

public class AttachmentLastPlayedItems extends BaseModelContainer<AttachmentLastPlayed> {
}
