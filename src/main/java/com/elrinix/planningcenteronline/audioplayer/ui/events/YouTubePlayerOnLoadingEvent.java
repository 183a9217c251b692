/*
 * Data-free event posted when the player's onLoading callback fires.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnLoadingEvent {

    @Override
    public String toString() {
        return "YouTubePlayerOnLoadingEvent{" +
                '}';
    }
}
