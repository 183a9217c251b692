package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for MultiTracks models; all behavior comes from BaseModelContainer.
 */
public class MultiTracksItems extends BaseModelContainer<MultiTracks> {
}
