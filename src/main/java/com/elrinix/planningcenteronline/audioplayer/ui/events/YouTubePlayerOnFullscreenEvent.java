/*
 * Immutable event posted from the fullscreen listener; fullscreen holds its flag, true when
 * entering fullscreen and false when leaving.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

public class YouTubePlayerOnFullscreenEvent {

    public final boolean fullscreen;

    public YouTubePlayerOnFullscreenEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public String toString() {
        return "YouTubePlayerOnFullscreenEvent{" +
                "fullscreen=" + fullscreen +
                '}';
    }
}
