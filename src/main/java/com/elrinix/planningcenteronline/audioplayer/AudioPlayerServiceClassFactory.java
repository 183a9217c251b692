/*
 * Names the service class that the player intents and bindings in AudioPlayerUtils and
 * MediaIntentReceiver target.
 */
package com.elrinix.planningcenteronline.audioplayer;

import com.elrinix.planningcenteronline.audioplayer.exoplayer.ExoPlayerAudioPlayerService;

public class AudioPlayerServiceClassFactory {

    public static Class<?> getServiceClass() {
        return ExoPlayerAudioPlayerService.class;
    }

}
