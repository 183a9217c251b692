/*
 * Typed container specialising BaseModelContainer for RehearsalMixSong items.
 */
package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

public class RehearsalMixSongs extends BaseModelContainer<RehearsalMixSong> {
}
