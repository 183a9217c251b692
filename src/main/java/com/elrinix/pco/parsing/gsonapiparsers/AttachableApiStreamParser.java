/*
 * Parses Attachable items using only the inherited base behaviour; it overrides no attribute
 * handling.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.Attachable;
import com.elrinix.pco.models.Attachables;

public class AttachableApiStreamParser extends BaseApiStreamParser<Attachable, Attachables> {

    public AttachableApiStreamParser() {
        super(Attachable.class, Attachables.class);
    }

}
