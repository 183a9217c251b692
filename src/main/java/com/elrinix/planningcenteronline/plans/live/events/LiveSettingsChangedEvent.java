/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.elrinix.planningcenteronline.plans.live.events;

public class LiveSettingsChangedEvent {}
