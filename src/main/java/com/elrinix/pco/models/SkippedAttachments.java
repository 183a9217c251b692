/*
 * Container of SkippedAttachment items; it adds nothing to BaseModelContainer.
 */
package com.elrinix.pco.models;

public class SkippedAttachments extends BaseModelContainer<SkippedAttachment> {

}
