/*
 * Container type for Arrangement models; all of its behavior comes from BaseModelContainer.
 */
package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModelContainer;

public class Arrangements extends BaseModelContainer<Arrangement> {
}
