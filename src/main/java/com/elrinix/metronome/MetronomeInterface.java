package com.elrinix.metronome;

import com.elrinix.metronome.link.LinkServiceInterface;

/**
 * For setTempoValue, loadSounds, setBeatNoteType, setAccentDownbeats and setPlaySixteenths, the
 * service treats true as a change and only then notifies callbacks.
 */
public interface MetronomeInterface {

    void setLinkService(LinkServiceInterface linkService);
    float getTempo();
    void setLinkTempo(double bpm);
    /**
     * Callbacks see this value instead of getTempo() while Link is active.
     */
    float getLinkTempo();

    float getVolume();
    boolean setVolume(float volume);

    boolean isLatencyDetecting();
    boolean setLatencyDetection(boolean latencyDetecting);

    boolean isMuted();
    boolean setMuted(boolean muted);

    boolean isClickEnabled();
    boolean setClickEnabled(boolean clickEnabled);

    int getBeatNoteType();
    boolean setBeatNoteType(int beatNoteType);

    boolean isPlaying();
    void start();
    void resume();
    void pause();
    void stop();
    void setTempoOffset(int tempoOffset);

    boolean setAccentDownbeats(boolean accentDownbeats);
    boolean setPlaySixteenths(boolean playSixteenths);
    boolean setTempoValue(float tempoValue);

    String getSoundName();
    int getSoundIndex();
    boolean isAccentBeat(int beatInMeasure);
    boolean loadSounds(String meterName);

}
