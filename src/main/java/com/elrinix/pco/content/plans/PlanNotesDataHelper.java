/*
 * Declares plan-level note operations: a Loader of a plan's notes, a direct list read, a single
 * save, a delete by note id returning an int, and a batch save. The batch save takes the caller's
 * operations list plus the service types and plans helpers.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.PlanNote;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public interface PlanNotesDataHelper {

    Loader<List<PlanNote>> fetchPlanNotes(int planId, Context context);

    void savePlanNote(PlanNote planNote, Context context);

    void savePlanNotesBatch(List<PlanNote> planNotes, int planId, int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> operations, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context);

    List<PlanNote> getPlanNotes(int planId, Context context);

    int deletePlanNote(int planNoteId, Context context);
}
