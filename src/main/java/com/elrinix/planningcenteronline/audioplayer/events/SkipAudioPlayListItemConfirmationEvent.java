/*
 * Immutable event wrapping one AudioPlayListItem in a public final field; the media player
 * service's Otto subscriber passes that item to skipItem, and toString embeds it for logging.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class SkipAudioPlayListItemConfirmationEvent {

    public final AudioPlayListItem audioPlayListItem;

    public SkipAudioPlayListItemConfirmationEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "PlayAudioPlayListItemEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }
}
