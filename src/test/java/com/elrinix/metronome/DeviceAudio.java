package com.elrinix.metronome;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * A device's audio output as AudioManager reports it (Robolectric has no output, so getProperty
 * gives null there): 48 kHz, bursts of 192 frames.
 */
@Implements(AudioManager.class)
public class DeviceAudio extends ShadowAudioManager {

    @Implementation
    protected String getProperty(String key) {
        if (AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE.equals(key)) {
            return "48000";
        }
        if (AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER.equals(key)) {
            return "192";
        }
        return null;
    }
}
