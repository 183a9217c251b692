package com.elrinix.metronome.link;

/**
 * Interface for getting events when the tempo changes
 */
public interface LinkTempoChangeListener {
    /**
     * Called when the tempo changes.
     *
     * @param newTempo the new tempo. Be careful when handling floating point values like this.
     */
    void onTempoChanged(double newTempo);
}
