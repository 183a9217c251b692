package com.elrinix.metronome;

/**
 * Operations the metronome service exposes to clients. Callbacks registered with addCallbacks stay
 * until removed with removeCallbacks.
 */
public interface MetronomeServiceInterface {

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void addCallbacks(MetronomeServiceCallbacks callbacks);

    void removeCallbacks(MetronomeServiceCallbacks callbacks);

    void setTempo(float tempo);

    void setAccentDownbeats(boolean accent);

    void setVolume(float volume);

    void setPlaySixteenths(boolean playSixteenths);

    void setBeatNoteType(int beatNoteType);

    void reset();

    void resetState();

    void toggleAccentDownbeats();

    boolean isAccentBeat(int beat);

    void start2();

    void release();

    void loadSounds(String soundPaths);

    void startLatencyDetection();

    void stopLatencyDetection();

    void saveCurrentSettings();

}
