/*
 * Declares a single method that returns a plan title as a string.
 */
package com.elrinix.planningcenteronline.plans;

public interface PlanDetailParentFragment {

    public String getPlanTitle();
}
