/*
 * An immutable message that bundles what a plan item detail needs: organization, service type,
 * plan, item and song ids, the PlanItem itself, an edit-mode flag, a permissions string and an
 * ordered list of item ids. Every field is public final and set once by the constructor, so
 * readers access them directly.
 */
package com.elrinix.planningcenteronline.plans.events;

import com.elrinix.pco.models.plans.PlanItem;

import java.util.ArrayList;

public class ConfirmShowPlanItemDetailEvent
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
     * Only the reference is final: the constructor stores the caller's list as passed, so later
     * changes to that list show through here.
     */
    public final ArrayList<Integer> orderedPlanItemIds;

    public ConfirmShowPlanItemDetailEvent(int organizationId,
                                          int serviceTypeId,
                                          int planId,
                                          int planItemId,
                                          int planItemSongId,
                                          PlanItem planItem,
                                          boolean inEditMode,
                                          String permissions,
                                          ArrayList<Integer> orderedPlanItemIds)
    {
        this.organizationId = organizationId;
        this.serviceTypeId = serviceTypeId;
        this.planId = planId;
        this.planItemId = planItemId;
        this.planItemSongId = planItemSongId;
        this.planItem = planItem;
        this.inEditMode = inEditMode;
        this.permissions = permissions;
        this.orderedPlanItemIds = orderedPlanItemIds;
    }

    public String toString() {
        // Each field is printed through string concatenation, so a null planItem, permissions or
        // list prints as null; permissions is wrapped in single quotes.
        return "ConfirmShowPlanItemDetailEvent{" +
                "organizationId=" + organizationId +
                ", serviceTypeId=" + serviceTypeId +
                ", planId=" + planId +
                ", planItemId=" + planItemId +
                ", planItemSongId=" + planItemSongId +
                ", planItem=" + planItem +
                ", inEditMode=" + inEditMode +
                ", permissions='" + permissions + '\'' +
                ", orderedPlanItemIds=" + orderedPlanItemIds +
                '}';
    }
}
