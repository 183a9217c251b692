/*
 * Binds the PlanItemNote model and its PlanItemNotes container to the shared API stream parser
 * with nothing added.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemNotes;

public class RelatedPlanItemNoteApiStreamParser extends BaseApiStreamParser<PlanItemNote, PlanItemNotes> {

    public RelatedPlanItemNoteApiStreamParser() {
        super(
                PlanItemNote.class,
                PlanItemNotes.class);
    }
}
