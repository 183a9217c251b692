/*
 * Carries no data; posting it on the bus signals that the people sort changed.
 */
package com.elrinix.planningcenteronline.people;

public class PeopleSortEvent {

    @Override
    public String toString() {
        return "PeopleSortEvent{}";
    }

}
