/*
 * Carries one plan time name in a final field, set once in the constructor and printed by toString
 * under the label planTimeName.
 */
package com.elrinix.planningcenteronline.plans.times.events;

public class PlanTimeNameSelectedEvent {
    public final String name;

    public PlanTimeNameSelectedEvent(String planTimeName) {
        this.name = planTimeName;
    }


    @Override
    public String toString() {
        return "PlanTimeNameSelectedEvent{" +
                "planTimeName='" + name + '\'' +
                '}';
    }
}
