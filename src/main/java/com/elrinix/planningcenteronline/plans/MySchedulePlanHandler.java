package com.elrinix.planningcenteronline.plans;

import com.elrinix.planningcenteronline.sidemenu.events.MySchedulePlanSelectedEvent;

/**
 * Receives a plan selection from the schedule screen.
 */
public interface MySchedulePlanHandler {

	void onMySchedulePlanSelected(
			MySchedulePlanSelectedEvent event
	);

}
