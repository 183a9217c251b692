/*
 * Immutable event carrying an error reason, posted with the player's own reason from onError, and
 * with UNKNOWN when no video id or player exists.
 */
package com.elrinix.planningcenteronline.audioplayer.ui.events;

import com.google.android.youtube.player.YouTubePlayer;

public class YouTubePlayerOnErrorEvent {

    public final YouTubePlayer.ErrorReason errorReason;

    public YouTubePlayerOnErrorEvent(YouTubePlayer.ErrorReason errorReason) {
        this.errorReason = errorReason;
    }

    @Override
    public String toString() {
        return "YouTubePlayerOnErrorEvent{" +
                "errorReason=" + errorReason +
                '}';
    }
}
