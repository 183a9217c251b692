/*
 * Immutable event posted from onBuffering; isBuffering carries the callback's flag unchanged,
 * whether buffering starts or stops.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnBufferingEvent {

    public final boolean isBuffering;

    public YouTubePlayerOnBufferingEvent(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    @Override
    public String toString() {
        return "YouTubePlayerOnBufferingEvent{" +
                "isBuffering=" + isBuffering +
                '}';
    }
}
