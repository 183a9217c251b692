/*
 * An immutable message with the same nine values as the confirm variant: organization, service
 * type, plan, item and song ids, the PlanItem, an edit-mode flag, a permissions string and an
 * ordered id list. All fields are public final and assigned once in the constructor. toString
 * prints every field and quotes permissions.
 */
package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;

public class ShowPlanItemDetailEvent
{
    public final int organizationId;
    public final int serviceTypeId;
    public final int planId;
    public final int planItemId;
    public final int planItemSongId;
    public final PlanItem planItem;
    public final boolean inEditMode;
    public final String permissions;
    /**
     * The list reference is stored as passed, with no copy, so later changes the caller makes to
     * the list stay visible through this field.
     */
    public final ArrayList<Integer> orderPlanItemIds;

    public ShowPlanItemDetailEvent(int organizationId, int serviceTypeId, int planId, int planItemId, int planItemSongId,
                                   PlanItem planItem, boolean inEditMode, String permissions, ArrayList<Integer> orderPlanItemIds) {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planItemId = planItemId;
        this.planItemSongId = planItemSongId;
        this.planItem = planItem;
        this.inEditMode = inEditMode;
        this.permissions = permissions;
        this.orderPlanItemIds = orderPlanItemIds;
    }

    @Override
    public String toString() {
        return "ShowPlanItemDetailEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", planItemId=" + planItemId +
                ", planItemSongId=" + planItemSongId +
                ", planItem=" + planItem +
                ", inEditMode=" + inEditMode +
                ", permissions='" + permissions + '\'' +
                ", orderPlanItemIds=" + orderPlanItemIds +
                '}';
    }
}
