/*
 * Typed BaseModelContainer that holds AttachmentActivity models.
 */
package com.elrinix.pco.models;

public class AttachmentActivities extends BaseModelContainer<AttachmentActivity> {}
