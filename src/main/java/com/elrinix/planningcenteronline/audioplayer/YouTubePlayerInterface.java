/*
 * Loads an attachment's video; the audio player holds one through setYouTubePlayer.
 */
package com.elrinix.planningcenteronline.audioplayer;

import com.elrinix.pco.models.Attachment;

public interface YouTubePlayerInterface {
    void loadVideo(Attachment attachment);
}
