package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for Key models; all behavior comes from BaseModelContainer.
 */
public class Keys extends BaseModelContainer<Key> {
}
