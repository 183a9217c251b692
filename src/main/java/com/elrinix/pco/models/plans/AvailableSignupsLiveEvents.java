/*
 * Typed container of AvailableSignupsLiveEvent models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class AvailableSignupsLiveEvents extends BaseModelContainer<AvailableSignupsLiveEvent> {
}
