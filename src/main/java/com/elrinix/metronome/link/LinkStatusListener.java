/*
 * Callbacks reporting Link's connected app count, connection state and readiness.
 */
package com.elrinix.metronome.link;

/**
 * Interface for status-relative events
 */

public interface LinkStatusListener {
    void onConnectedAppsChanged(long connectedApps);
    void onLinkConnectionChanged(boolean linkConnected);
    void onReadyStateChanged(boolean ready);
}
