/*
 * Typed BaseModelContainer for SongScheduledInstance models, with no members of its own.
 */
package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

public class SongScheduledInstances extends BaseModelContainer<SongScheduledInstance> {

}
