/*
 * Typed container of Media models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.media;

import com.elrinix.pco.models.BaseModelContainer;

public class Medias extends BaseModelContainer<Media> {

}
