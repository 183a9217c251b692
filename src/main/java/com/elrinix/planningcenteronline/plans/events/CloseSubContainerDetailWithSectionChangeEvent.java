/*
 * An immutable message holding one section index, set once in the constructor and shown by
 * toString.
 */
package com.elrinix.planningcenteronline.plans.events;

public class CloseSubContainerDetailWithSectionChangeEvent
{
    /**
     * Any int is accepted; the constructor does no range check.
     */
    public final int targetSectionIndex;

    public CloseSubContainerDetailWithSectionChangeEvent(int targetSectionIndex) {
        this.targetSectionIndex = targetSectionIndex;
    }

    public String toString() {
        return "CloseSubContainerDetailWithSectionChangeEvent{" +
                "targetSectionIndex=" + targetSectionIndex +
                '}';
    }
}
