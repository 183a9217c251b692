/*
 * Empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.elrinix.planningcenteronline.songs.arrangements.keys.events;

public class DeleteKeyConfirmedEvent {
}
