/*
 * Binds the Key model and its Keys container to the shared API stream parser, adding nothing.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.Keys;

public class RelatedKeyApiStreamParser extends BaseApiStreamParser<Key, Keys> {

    public RelatedKeyApiStreamParser() {
        super(
                Key.class,
                Keys.class);
    }
}
