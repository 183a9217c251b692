package com.elrinix.planningcenteronline.plans.orderofservice.planitem.events;

import com.elrinix.pco.models.media.Media;

/**
 * A media linked to a plan item was tapped; the host opens the media.
 */
public class PlanItemMediaSelectedEvent {

    public final Media media;
    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;

    public PlanItemMediaSelectedEvent(Media media, int organizationId, int serviceTypeId, int planId) {
        this.media = media;
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
    }
}
