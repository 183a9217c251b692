package com.elrinix.metronome.link;

/**
 * Interface for providing a tempo to Link
 */

public interface LinkTempoProvider {

    /**
     * Return the tempo for use by Link
     *
     * @return the tempo for use by Link. Be careful when handling floating point values like this.
     */
    double getTempo();
}
