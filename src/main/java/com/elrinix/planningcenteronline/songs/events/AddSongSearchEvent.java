/*
 * Carries one organization id as a primitive int, so it is never null. toString prints it for
 * logging.
 */
package com.elrinix.planningcenteronline.songs.events;

public class AddSongSearchEvent {

    public final int organizationId;

    public AddSongSearchEvent(int organizationId) {
        this.organizationId = organizationId;
    }

    @Override
    public String toString() {
        return "AddSongSearchEvent{" +
                "organizationId=" + organizationId +
                '}';
    }
}
