/*
 * Immutable event posted from onSeekTo, carrying the target position exactly as the player
 * reported it.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnSeekToEvent {

    /**
     * Position in milliseconds, as an int.
     */
    public final int newPositionMillis;

    public YouTubePlayerOnSeekToEvent(int newPositionMillis) {
        this.newPositionMillis = newPositionMillis;
    }

    @Override
    public String toString() {
        return "YouTubePlayerOnSeekToEvent{" +
                "newPositionMillis=" + newPositionMillis +
                '}';
    }
}
