/*
 * Immutable event carrying the id of the media item to delete; toString shows that id.
 */
package com.elrinix.planningcenteronline.media.events;

public class DeleteMediaEvent {

    public final int mediaId;

    public DeleteMediaEvent(int mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public String toString() {
        return "DeleteMediaEvent{" +
                "mediaId=" + mediaId +
                '}';
    }
}
