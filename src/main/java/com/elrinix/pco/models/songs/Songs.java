package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container for {@link Song} instances.
 **/
public class Songs extends BaseModelContainer<Song> {
}
