/*
 * Typed BaseModelContainer for ScheduleAccept items, adding no members of its own.
 */
package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class ScheduleAccepts extends BaseModelContainer<ScheduleAccept> {
}
