/*
 * Data-free event posted when the player's onPaused callback fires.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnPausedEvent {

    @Override
    public String toString() {
        return "YouTubePlayerOnPausedEvent{" +
                '}';
    }
}
