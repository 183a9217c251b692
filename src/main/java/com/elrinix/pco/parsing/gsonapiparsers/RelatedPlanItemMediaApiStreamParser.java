/*
 * Binds the Media model and its Medias container to the shared API stream parser, adding nothing
 * else.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.Medias;

public class RelatedPlanItemMediaApiStreamParser extends BaseApiStreamParser<Media, Medias> {

    public RelatedPlanItemMediaApiStreamParser() {
        super(
                Media.class,
                Medias.class);
    }
}
