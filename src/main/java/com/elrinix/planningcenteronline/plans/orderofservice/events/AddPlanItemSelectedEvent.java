package com.elrinix.planningcenteronline.plans.orderofservice.events;

/**
 * An item type was chosen from the add item menu (or dropped on the order of service); sequence is
 * the drop position, -1 for the end.
 */
public class AddPlanItemSelectedEvent {

    public final String itemType;
    public final int sequence;

    public AddPlanItemSelectedEvent(String itemType, int sequence) {
        this.itemType = itemType;
        this.sequence = sequence;
    }
}
