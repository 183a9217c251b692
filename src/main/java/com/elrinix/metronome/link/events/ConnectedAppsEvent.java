/*
 * Immutable event carrying a count of connected apps; toString prints that count under the label
 * connectedApps.
 */
package com.elrinix.metronome.link.events;

public class ConnectedAppsEvent {
    public final long connectedAppsCount;

    public ConnectedAppsEvent(long connectedAppsCount) {
        this.connectedAppsCount = connectedAppsCount;
    }

    @Override
    public String toString() {
        return "ConnectedAppsEvent{" +
                "connectedApps=" + connectedAppsCount +
                '}';
    }
}
