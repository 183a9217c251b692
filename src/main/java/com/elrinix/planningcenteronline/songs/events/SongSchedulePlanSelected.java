/*
 * Immutable carrier of the organization, plan and service type ids of a plan to open, with a
 * toString listing all three.
 */
package com.elrinix.planningcenteronline.songs.events;

/**
 * Event from tapping a scheduled use of a song: open that plan.
 */
public class SongSchedulePlanSelected {

    public final int organizationId;
    public final int planId;
    public final int serviceTypeId;

    /**
     * Takes planId before serviceTypeId, unlike MySchedulePlanSelectedEvent; all three are int, so
     * swapped arguments still compile.
     */
    public SongSchedulePlanSelected(int organizationId, int planId, int serviceTypeId) {
        this.organizationId = organizationId;
        this.planId = planId;
        this.serviceTypeId = serviceTypeId;
    }

    @Override
    public String toString() {
        return "SongSchedulePlanSelected [" +
                "organizationId=" + organizationId +
                ", planId=" + planId +
                ", serviceTypeId=" + serviceTypeId +
                ']';
    }
}
