/*
 * Empty event type with no fields; its class is the whole message.
 */
package com.elrinix.metronome.events;

public class FullMetronomeUIShowingEvent {
}
