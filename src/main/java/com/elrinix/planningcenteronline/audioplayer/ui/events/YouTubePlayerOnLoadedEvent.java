/*
 * Immutable event posted from onLoaded, carrying the id of the loaded video; toString wraps it in
 * quotes.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnLoadedEvent {

    public final String videoId;

    public YouTubePlayerOnLoadedEvent(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        return "YouTubePlayerOnLoadedEvent{" +
                "videoId='" + videoId + '\'' +
                '}';
    }
}
