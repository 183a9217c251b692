/*
 * Simple play, pause and stop event callbacks for metronome playback.
 */
package com.elrinix.metronome;

public interface MetronomeCallbacks {
    void onPlay();
    void onPause();
    void onStop();
}
