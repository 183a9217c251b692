/*
 * Data-free event, posted from the player fragment's onAdStarted callback.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnAdStartedEvent {

    public YouTubePlayerOnAdStartedEvent() {
    }

    @Override
    public String toString() {
        return "YouTubePlayerOnAdStartedEvent{" +
                '}';
    }
}
