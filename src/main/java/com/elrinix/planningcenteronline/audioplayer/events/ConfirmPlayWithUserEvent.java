/*
 * Immutable event carrying one AudioPlayListItem, set once in the constructor and exposed as a
 * public final field; toString embeds the item for log output, and a null item is accepted
 * unchecked.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class ConfirmPlayWithUserEvent {

    public final AudioPlayListItem audioPlayListItem;

    public ConfirmPlayWithUserEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "ConfirmPlayWithUserEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }

}
