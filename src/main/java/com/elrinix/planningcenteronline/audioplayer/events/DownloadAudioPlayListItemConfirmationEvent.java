/*
 * Immutable event wrapping one AudioPlayListItem in a public final field; the media player
 * service's Otto subscriber hands that item to downloadItem, and toString embeds it for logging.
 */
package com.elrinix.planningcenteronline.audioplayer.events;

import com.elrinix.pco.models.media.AudioPlayListItem;

public class DownloadAudioPlayListItemConfirmationEvent {

    public final AudioPlayListItem audioPlayListItem;

    public DownloadAudioPlayListItemConfirmationEvent(AudioPlayListItem audioPlayListItem) {
        this.audioPlayListItem = audioPlayListItem;
    }

    @Override
    public String toString() {
        return "DownloadAudioPlayListItemConfirmationEvent{" +
                "audioPlayListItem=" + audioPlayListItem +
                '}';
    }
}
