/*
 * Engine contract driven by BaseMetronomeService: a local float tempo and a separate Link tempo,
 * volume, click options, transport and meter. Several setters return booleans, but the service
 * ignores those from setVolume and the on/off toggles.
 */
package com.elrinix.metronome;

import com.elrinix.metronome.link.LinkServiceInterface;

/**
 * For setTempoValue, setMeter, setClickSound, decreaseTempo and increaseTempo, the
 * service treats true as a change and only then notifies callbacks.
 */
public interface MetronomeInterface {

    void setLinkService(LinkServiceInterface linkService);
    float getTempo();
    void onLinkTempoChanged(double bpm);
    /**
     * The service shows this value in place of getTempo whenever Link is active.
     */
    float getLinkTempo();

    float getVolume();
    boolean setVolume(float volume);

    boolean isDoubleTime();
    boolean setDoubleTime(boolean doubleTime);

    boolean isDownbeatAccented();
    boolean setDownbeatAccented(boolean downbeatAccented);

    boolean isSixteenthClicks();
    boolean setSixteenthClicks(boolean sixteenthClicks);

    int getClickSound();
    boolean setClickSound(int soundIndex);

    boolean isPlaying();
    void start();
    void resume();
    void pause();
    void stop();
    /**
     * Set from the Link tempo preference in LinkSettingsHelper.
     */
    void setTempoOffset(int tempoOffset);

    boolean decreaseTempo(boolean fine);
    boolean increaseTempo(boolean fine);
    boolean setTempoValue(float tempoValue);

    String getMeter();
    int getBeatsPerMeasure();
    /**
     * Asked through the service's isAccentBeat, which returns false when no engine exists.
     */
    boolean isAccentBeat(int beatInMeasure);
    boolean setMeter(String meterName);

}
