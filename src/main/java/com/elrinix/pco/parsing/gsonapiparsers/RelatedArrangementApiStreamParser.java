/*
 * Binds the Arrangement model and its Arrangements container to the shared API stream parser with
 * no attribute handling added.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.Arrangements;

public class RelatedArrangementApiStreamParser extends BaseApiStreamParser<Arrangement, Arrangements> {

    public RelatedArrangementApiStreamParser() {
        super(
                Arrangement.class,
                Arrangements.class);
    }
}
