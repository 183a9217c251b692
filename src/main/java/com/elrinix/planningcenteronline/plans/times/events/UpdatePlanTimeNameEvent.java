/*
 * Holds a plan time's new name with the ids of its plan and of the time, in final fields set by
 * the constructor.
 */
package com.elrinix.planningcenteronline.plans.times.events;

/**
 * New name for one plan time, sent by the name editor dialog.
 */
public class UpdatePlanTimeNameEvent {

    public final int planId;
    public final int planTimeId;
    /**
     * Kept exactly as passed; nothing here trims it or rejects an empty name.
     */
    public final String name;

    public UpdatePlanTimeNameEvent(int planId, int planTimeId, String name) {
        this.planId = planId;
        this.planTimeId = planTimeId;
        this.name = name;
    }

    @Override
    public String toString() {
        return "UpdatePlanTimeNameEvent{" +
                "planId=" + planId +
                ", planTimeId=" + planTimeId +
                ", name='" + name + '\'' +
                '}';
    }
}
