/*
 * State listener that the metronome service sends its changes to, fanning them out to each
 * registered client. On registration, addCallbacks replays playback, tempo, meter, beats, click,
 * toggle and volume state to the new listener.
 */
package com.elrinix.metronome;

import com.elrinix.pco.models.songs.Arrangement;

public interface MetronomeServiceCallbacks {
    void onPlaybackStarted();
    void onPlaybackPaused();
    /**
     * Carries the Link tempo while Link is active, otherwise the engine's local tempo.
     */
    void onTempoChanged(double tempo);
    void onMeterChanged(String meter);
    void onBeatsPerMeasureChanged(int beatsPerMeasure);
    void onClickSoundChanged(int soundIndex);
    void onSixteenthClicksChanged(boolean sixteenthClicks);
    void onDownbeatAccentChanged(boolean downbeatAccented);
    void onDoubleTimeChanged(boolean doubleTime);
    void onMetronomeVolumeChanged(float metronomeVolume);
    void onSystemVolumeChanged(float systemVolume);
    void onLatencyUpdate(int latencyMS, boolean firstTime, int latencyPercent);
    /**
     * isModified is false only when tempo and meter equal the arrangement's originals; arrangement
     * can be null after it is cleared.
     */
    void onArrangementModified(boolean isModified, Arrangement arrangement);
    /**
     * A beat sounded: beat counts from 1, delayMs is how long after this call it is heard.
     */
    void onBeat(int beat, boolean accented, int delayMs);
}
