/*
 * Empty event type carrying no data; its class alone identifies it.
 */
package com.elrinix.metronome.events;

public class TogglePlayPauseMetronomeEvent {
}
