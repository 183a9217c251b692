package com.elrinix.planningcenteronline.plans;

/**
 * Implemented by a child of PlanFragment that shows one plan section at a time: 0 order of
 * service, 1 people, 2 times, 3 notes, 4 attachments.
 */
public interface PlanSectionShowingProvider {

    /**
     * The section id of the tab currently selected.
     */
    int getSelectedTabIndex();
}
