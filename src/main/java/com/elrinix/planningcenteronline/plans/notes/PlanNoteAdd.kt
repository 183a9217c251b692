/*
 * Subclass of PlanNote that declares no members of its own.
 */
package com.elrinix.planningcenteronline.plans.notes

import com.elrinix.pco.models.plans.PlanNote

class PlanNoteAdd : PlanNote()
