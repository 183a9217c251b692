/*
 * Pairs a service position index with a list of PlanItemTime values, both set once at
 * construction.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

import com.elrinix.pco.models.plans.PlanItemTime;

import java.util.ArrayList;

public class DoneEditingPlanItemPositionAndTimesEvent {

    public final int planItemServicePositionIndex;
    public final ArrayList<PlanItemTime> planItemTimes;
    

    public DoneEditingPlanItemPositionAndTimesEvent(int piserp, ArrayList<PlanItemTime> pitimes) {
        this.planItemServicePositionIndex = piserp;
        // The caller's list is stored as is, so later changes to that list show through this
        // event; final only stops the field being reassigned.
        this.planItemTimes = pitimes;
    }

    @Override
    public String toString() {
        return "DoneEditingPlanItemPositionAndTimesEvent{" +
                "planItemServicePositionIndex=" + planItemServicePositionIndex +
                ", planItemTimes=" + planItemTimes +
                "}";
    }
}
