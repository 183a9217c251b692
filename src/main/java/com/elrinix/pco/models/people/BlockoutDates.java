/*
 * Typed container of BlockoutDate models; all of its behaviour comes from BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class BlockoutDates extends BaseModelContainer<BlockoutDate> {
}
