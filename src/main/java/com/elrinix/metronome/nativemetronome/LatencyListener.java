/*
 * Callback for a latency result in milliseconds; LatencyCalculator passes 0 when it cannot
 * measure.
 */
package com.elrinix.metronome.nativemetronome;

public interface LatencyListener {
    void onLatencyMeasured(int latency);
}
