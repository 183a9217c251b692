/*
 * Empty marker class; its type alone is the whole message.
 */
package com.elrinix.planningcenteronline.events;

public class TogglePlayPauseAudioEvent {}
