/*
 * Data-free event posted when the player's onPlaying callback fires.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnPlayingEvent {

    @Override
    public String toString() {
        return "YouTubePlayerOnPlayingEvent{" +
                '}';
    }
}
