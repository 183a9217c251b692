package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for RehearsalMixConnected models; all behavior comes from BaseModelContainer.
 */
public class RehearsalMixConnectedItems extends BaseModelContainer<RehearsalMixConnected> {
}
