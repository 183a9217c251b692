package com.elrinix.metronome;

/**
 * Gives bound clients access to the metronome service.
 */
public interface ILocalMetronomeServiceBinder {
    /**
     * Returns the service instance itself, reachable only within the same process.
     */
    MetronomeServiceInterface getService();
}
