/*
 * Declares a PlanTime subclass whose only addition is a read-only integer count.
 */
package com.elrinix.planningcenteronline.plans.times

import com.elrinix.pco.models.plans.PlanTime

class PlanTimeDifference(val count: Int) : PlanTime() {
}
