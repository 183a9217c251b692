package com.elrinix.metronome;

import com.elrinix.metronome.link.LinkServiceInterface;

/**
 * For setTempoValue, loadSounds, setBeatNoteType, decreaseTempo and increaseTempo, the
 * service treats true as a change and only then notifies callbacks.
 */
public interface MetronomeInterface {

    void setLinkService(LinkServiceInterface linkService);
    float getTempo();
    void onLinkTempoChanged(double bpm);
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

    boolean decreaseTempo(boolean fine);
    boolean increaseTempo(boolean fine);
    boolean setTempoValue(float tempoValue);

    String getSoundName();
    int getBeatsPerMeasure();
    boolean isAccentBeat(int beatInMeasure);
    boolean loadSounds(String meterName);

}
