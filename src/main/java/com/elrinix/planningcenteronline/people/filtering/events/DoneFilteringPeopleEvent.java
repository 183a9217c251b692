/*
 * Marker event with no fields; toString returns a fixed label.
 */
package com.elrinix.planningcenteronline.people.filtering.events;

public class DoneFilteringPeopleEvent {
	@Override
	public String toString() {
		return "DoneFilteringPeopleEvent []";
	}
}
