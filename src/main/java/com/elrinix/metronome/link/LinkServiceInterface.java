/*
 * Contract for bound clients: add and remove pairs for three kinds of listener, state queries, and
 * calls that push tempo and play state into the Link session.
 */
package com.elrinix.metronome.link;

/**
 * Access to the Link session for bound clients. In LinkService, getPhase and getLinkManagerHandle
 * return 0 while Link is inactive.
 */
public interface LinkServiceInterface {
    double getPhase(int quantum);

    void addPlayingStateListener(LinkPlayingStateListener linkPlayingStateListener);

    void removePlayingStateListener(LinkPlayingStateListener linkPlayingStateListener);

    void addStatusListener(LinkStatusListener linkStatusListener);

    void removeStatusListener(LinkStatusListener linkStatusListener);

    void addTempoListener(LinkTempoChangeListener tempoChangeListener);

    void removeTempoListener(LinkTempoChangeListener tempoChangeListener);

    boolean isLinkActive();

    boolean isSyncEnabled();

    /**
     * LinkService reads the provider only when enabling Link, to seed the session tempo.
     */
    void setTempoProvider(LinkTempoProvider tempoProvider);

    /**
     * In LinkService this silences playing-state callbacks but keeps tracking the state.
     */
    void setSuppressed(boolean isPlayingSuppressed);

    void setTempo(double tempo);

    void setPlaying(boolean isPlaying);

    boolean isStartStopSynced();

    long getLinkManagerHandle();

}
