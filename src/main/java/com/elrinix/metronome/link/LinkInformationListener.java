/*
 * Pairs setters that record the latest Link tempo, status and playing state with send methods that
 * replay the stored values to one listener; LinkService's implementation notifies its listeners
 * only when a setter's value changes.
 */
package com.elrinix.metronome.link;

public interface LinkInformationListener {
    void sendTempoTo(LinkTempoChangeListener listener);

    void setTempo(double tempo);

    void sendStatusTo(LinkStatusListener listener);

    void setConnected(boolean connected);

    void setPlaying(boolean isPlaying);

    void sendPlayingStateTo(LinkPlayingStateListener listener);

    void setEnabled(boolean enabled);

    void setConnectedApps(long connectedApps);
}
