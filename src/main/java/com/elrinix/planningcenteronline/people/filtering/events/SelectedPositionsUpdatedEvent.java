/*
 * Event that carries a PlanPersonCategory to subscribers. The final field stores the reference as
 * passed, and toString includes it.
 */
package com.elrinix.planningcenteronline.people.filtering.events;

import com.elrinix.pco.models.organization.PlanPersonCategory;

public class SelectedPositionsUpdatedEvent {
	
	public final PlanPersonCategory planPersonCategory;
	
	public SelectedPositionsUpdatedEvent(PlanPersonCategory planPersonCategory) {
		this.planPersonCategory = planPersonCategory;
	}

	@Override
	public String toString() {
		return "SelectedPositionsUpdatedEvent [planPersonCategory=" + planPersonCategory + "]";
	}

}
