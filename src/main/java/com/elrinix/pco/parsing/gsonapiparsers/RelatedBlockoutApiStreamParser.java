/*
 * Binds the Blockout model and its Blockouts container to the shared API stream parser, adding
 * nothing else.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.people.Blockout;
import com.elrinix.pco.models.people.Blockouts;

public class RelatedBlockoutApiStreamParser extends BaseApiStreamParser<Blockout, Blockouts> {

    public RelatedBlockoutApiStreamParser() {
        super(
                Blockout.class,
                Blockouts.class);
    }
}
