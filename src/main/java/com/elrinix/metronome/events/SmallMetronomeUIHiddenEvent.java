/*
 * Empty event type with no fields; its class alone identifies it.
 */
package com.elrinix.metronome.events;

public class SmallMetronomeUIHiddenEvent {
}
