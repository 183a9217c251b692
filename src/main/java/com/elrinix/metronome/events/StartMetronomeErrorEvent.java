/*
 * Empty event type with no fields; receivers match it by class.
 */
package com.elrinix.metronome.events;

public class StartMetronomeErrorEvent {
}
