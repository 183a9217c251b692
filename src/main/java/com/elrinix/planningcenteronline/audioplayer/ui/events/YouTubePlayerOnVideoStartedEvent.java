/*
 * Data-free event posted when the player's onVideoStarted callback fires.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnVideoStartedEvent {
    @Override
    public String toString() {
        return "YouTubePlayerOnVideoStartedEvent{" +
                '}';
    }
}
