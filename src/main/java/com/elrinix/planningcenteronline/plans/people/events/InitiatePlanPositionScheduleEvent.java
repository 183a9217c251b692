/*
 * Field-free event whose class alone carries meaning; toString prints the name with empty braces.
 */
package com.elrinix.planningcenteronline.plans.people.events;

public class InitiatePlanPositionScheduleEvent {

    @Override
    public String toString() {
        return "InitiatePlanPositionScheduleEvent{" +
                '}';
    }

}
