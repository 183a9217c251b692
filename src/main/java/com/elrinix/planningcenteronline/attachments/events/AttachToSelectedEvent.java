/*
 * Immutable bus message carrying a chosen attachment type and its display label.
 */
package com.elrinix.planningcenteronline.attachments.events;

public class AttachToSelectedEvent {
    public final String type;
    public final String label;

    public AttachToSelectedEvent(String type, String label) {
        this.type = type;
        this.label = label;
    }
}
