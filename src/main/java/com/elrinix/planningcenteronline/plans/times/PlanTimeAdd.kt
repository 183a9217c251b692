/*
 * Declares a PlanTime subclass that adds no state or behaviour of its own.
 */
package com.elrinix.planningcenteronline.plans.times

import com.elrinix.pco.models.plans.PlanTime

class PlanTimeAdd : PlanTime() {
}
