/*
 * Marker event with no data; its type alone is what subscribers receive.
 */
package com.elrinix.planningcenteronline.people.filtering.events;

public class ClearPeopleFilterEvent {
	
	public ClearPeopleFilterEvent() {
		
	}

}
