/*
 * Typed container of NeededPositionLiveEvent models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class NeededPositionLiveEvents extends BaseModelContainer<NeededPositionLiveEvent> {
}
