/*
 * Empty marker event; its only member is a fixed toString label.
 */
package com.elrinix.planningcenteronline.filtering.events;

public class DoneModifyingFiltersEvent {

    @Override
    public String toString() {
        return "DoneModifyingFiltersEvent []";
    }
}
