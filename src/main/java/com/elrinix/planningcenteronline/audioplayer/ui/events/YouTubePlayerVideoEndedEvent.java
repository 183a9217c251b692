package com.elrinix.planningcenteronline.audioplayer.ui.events;

/**
 * Event indicating that a YouTube video has reached its end
 */
public class YouTubePlayerVideoEndedEvent {

    public YouTubePlayerVideoEndedEvent() {
    }

    /**
     * The event carries no fields, so its type alone signals that the video ended.
     */
    @Override
    public String toString() {
        return "YouTubePlayerVideoEndedEvent{" +
                '}';
    }
}
