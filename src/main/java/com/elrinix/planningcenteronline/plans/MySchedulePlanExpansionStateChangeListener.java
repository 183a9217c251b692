package com.elrinix.planningcenteronline.plans;

import com.elrinix.pco.models.plans.Plan;

/**
 * Notified after a plan's split expansion flag has been changed in place.
 */
public interface MySchedulePlanExpansionStateChangeListener {

	void onPlanExpansionChanged(
			Plan p
	);

}
