/*
 * A BaseModelContainer typed to PlanEmail entries, adding nothing else.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class PlanEmails extends BaseModelContainer<PlanEmail> {
    public PlanEmails() {

    }
}
