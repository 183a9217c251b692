/*
 * Typed container that binds BaseModelContainer to BlockoutScheduleConflict elements.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class BlockoutScheduleConflicts extends BaseModelContainer<BlockoutScheduleConflict> {
}
