/*
 * Callback through which LinkService reports changes in the Link session's playing state.
 */
package com.elrinix.metronome.link;

public interface LinkPlayingStateListener {
    void onPlayingChanged(boolean playing);
}
