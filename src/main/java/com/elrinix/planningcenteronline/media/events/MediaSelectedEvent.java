/*
 * Immutable event carrying a selected Media and its organization id as public final fields;
 * toString embeds the media's own string form.
 */
package com.elrinix.planningcenteronline.media.events;

import com.elrinix.pco.models.media.Media;

public class MediaSelectedEvent {

    public final Media media;
    public final int organizationId;

    public MediaSelectedEvent(Media media, int organizationId) {
        this.media = media;
        this.organizationId = organizationId;
    }

    @Override
    public String toString() {
        return "MediaSelectedEvent{" +
                "media=" + media +
                ", organizationId=" + organizationId +
                '}';
    }
}
