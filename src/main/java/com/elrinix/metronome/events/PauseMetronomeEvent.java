/*
 * Empty event type carrying no data; receivers match it by class.
 */
package com.elrinix.metronome.events;

public class PauseMetronomeEvent {
}
