/*
 * Contract for a metronome service that clients call to control playback, tempo, meter, volume,
 * accents, sixteenth clicks and click sound, to register callbacks, and to restore or save
 * arrangement-based settings.
 */
package com.elrinix.metronome;

public interface MetronomeServiceInterface {

    boolean isPlaying();

    void stopMetronomeService();

    void pause();

    void detectLatency();

    void addCallbacks(MetronomeServiceCallbacks callbacks);

    void removeCallbacks(MetronomeServiceCallbacks callbacks);

    void setTempo(float tempo);

    void decreaseTempo(boolean fine);

    void setVolume(float volume);

    void increaseTempo(boolean fine);

    void setClickSound(int soundIndex);

    void updateArrangement();

    void resetState();

    void togglePlayPause();

    boolean isAccentBeat(int beat);

    void toggleDownbeatAccent();

    void toggleSixteenthClicks();

    void changeMeter(String meterName);

    void resetToArrangement();

    void toggleDoubleTime();

    void saveCurrentSettings();

}
