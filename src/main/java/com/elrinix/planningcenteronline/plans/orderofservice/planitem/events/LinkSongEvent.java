/*
 * Empty marker class; only its type tells a receiver what happened.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

public class LinkSongEvent {}
