package com.elrinix.planningcenteronline.plans;

/**
 * Implemented by fragments that show plan details in a sub container beside the plan (multipane),
 * so that hosts can ask about the sub container before navigating.
 */
public interface PlanSubContainerAware {

    /**
     * True while a detail is shown in the sub container.
     */
    boolean isSubContainerShown();

    /**
     * True once the plan holding the sub container has built its views.
     */
    boolean isSubContainerReady();

    /**
     * True when the detail in the sub container holds unsaved changes.
     */
    boolean isPlanInEditMode();

    /**
     * True when a back press would be consumed by the plan (closing a detail or popping a child).
     */
    boolean canHandleBackPress();
}
