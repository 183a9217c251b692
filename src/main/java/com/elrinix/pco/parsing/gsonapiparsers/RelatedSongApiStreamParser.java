package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.Songs;

/**
 * Parses Song objects so that the singular Song goes into Songs
 */

public class RelatedSongApiStreamParser extends BaseApiStreamParser<Song, Songs> {

    /**
     * No hooks are overridden; Song parsing relies wholly on the base class.
     */
    public RelatedSongApiStreamParser() {
        super(Song.class, Songs.class);
    }
}
