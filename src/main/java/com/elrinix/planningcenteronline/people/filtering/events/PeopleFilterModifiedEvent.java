/*
 * Event that carries a PeopleFilter to bus subscribers. The final field holds the reference as
 * passed, without copying the filter.
 */
package com.elrinix.planningcenteronline.people.filtering.events;

import com.elrinix.pco.models.people.PeopleFilter;

public class PeopleFilterModifiedEvent {
	
	public final PeopleFilter peopleFilter;
	
	public PeopleFilterModifiedEvent(PeopleFilter peopleFilter) {
		this.peopleFilter = peopleFilter;
	}

	@Override
	public String toString() {
		return "FilterModifiedEvent [peopleFilter=" + peopleFilter + "]";
	}

}
