/*
 * A BaseModelContainer typed to PlanContributionsUpdatedLiveEvent entries, with no members of its
 * own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanContributionsUpdatedLiveEvents extends BaseModelContainer<PlanContributionsUpdatedLiveEvent> {
    public PlanContributionsUpdatedLiveEvents() {

    }
}
