/*
 * Immutable event pairing an organization id with a selected Plan. The plan reference is stored as
 * given, and toString embeds the plan's own string form.
 */
package com.elrinix.planningcenteronline.media.events;

import com.elrinix.pco.models.plans.Plan;

public class MediaSchedulePlanSelectedEvent {

    public final int organizationId;

    public final Plan plan;

    public MediaSchedulePlanSelectedEvent(int organizationId, Plan plan) {
        this.organizationId = organizationId;
        this.plan = plan;
    }


    @Override
    public String toString() {
        return "MediaSchedulePlanSelectedEvent{" +
                "organizationId=" + organizationId +
                ", plan=" + plan +
                '}';
    }
}
