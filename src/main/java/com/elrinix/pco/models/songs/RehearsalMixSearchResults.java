package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for RehearsalMixSearchResult models; all behavior comes from BaseModelContainer.
 */
public class RehearsalMixSearchResults extends BaseModelContainer<RehearsalMixSearchResult> {
}
