/*
 * Holds the shared-preferences key under which the plan-people editing mode is saved.
 */
package com.elrinix.planningcenteronline.plans.people;

public class PlanPeopleConstants {

    public static final String editingPreferenceKey = PlanPeopleConstants.class.getName() + "_editing_needed_positions";
}
