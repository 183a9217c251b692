/*
 * Reads the notes of one plan item and saves a list of PlanItemNote for a plan item into the
 * caller's ContentProviderOperation list.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.PlanItemNote;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemNotesDataHelper {

    List<PlanItemNote> getPlanItemNotes(int planItemId, Context context);

    void savePlanItemNotes(List<PlanItemNote> planItemNotes, int planItemId, ArrayList<ContentProviderOperation> operations, Context context);

}
