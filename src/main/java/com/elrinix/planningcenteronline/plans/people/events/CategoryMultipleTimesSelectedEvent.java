/*
 * Field-free event whose type alone is the signal; toString returns a fixed label.
 */
package com.elrinix.planningcenteronline.plans.people.events;

public class CategoryMultipleTimesSelectedEvent {

    @Override
    public String toString() {
        return "CategoryMultipleTimesSelectedEvent []";
    }

}
