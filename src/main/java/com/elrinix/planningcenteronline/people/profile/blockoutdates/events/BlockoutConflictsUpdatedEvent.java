/*
 * Event carrying one availability conflict together with the plans that conflict with a blockout.
 * Both fields are public and final, set once by the constructor, and toString prints both for
 * logging.
 */
package com.elrinix.planningcenteronline.people.profile.blockoutdates.events;

import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.plans.Plan;

import java.util.ArrayList;

public class BlockoutConflictsUpdatedEvent {


    public final AvailabilityConflict availabilityConflict;
    /**
     * The list is stored as passed, not copied, so later changes by the sender are seen by
     * subscribers.
     */
    public final ArrayList<Plan> blockoutConflicts;

    public BlockoutConflictsUpdatedEvent(AvailabilityConflict availabilityConflict, ArrayList<Plan> blockoutConflicts) {
        this.availabilityConflict = availabilityConflict;
        this.blockoutConflicts = blockoutConflicts;
    }

    @Override
    public String toString() {
        return "BlockoutConflictsUpdatedEvent{" +
                "availabilityConflict=" + availabilityConflict +
                ", blockoutConflicts=" + blockoutConflicts +
                '}';
    }
}
