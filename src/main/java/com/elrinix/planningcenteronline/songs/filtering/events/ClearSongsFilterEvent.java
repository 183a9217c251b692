/*
 * Fieldless event class; only its type carries meaning to a receiver.
 */
package com.elrinix.planningcenteronline.songs.filtering.events;

public class ClearSongsFilterEvent {}
