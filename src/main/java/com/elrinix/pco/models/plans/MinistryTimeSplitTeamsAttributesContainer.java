/*
 * Typed container of MinistryTimeSplitTeamsAttributes models, adding nothing to
 * BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class MinistryTimeSplitTeamsAttributesContainer extends BaseModelContainer<MinistryTimeSplitTeamsAttributes> {
}
