/*
 * Caches the plan person categories of a service type in the content provider and reads them back
 * as PlanPersonCategory objects. Saving runs as one batch: every live row of the service type is
 * first soft-deleted by setting deleted_ind to Y, then each incoming category is written back with
 * deleted_ind N, keyed on service type id and category id, so rows missing from the new list stay
 * deleted. Category positions go through the injected CategoryPositionsDataHelper. Positions are
 * read per row when they are requested, and written only after the category batch applies without
 * an exception. Both queries return only rows with deleted_ind N, ordered by sequence and then
 * name.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import androidx.loader.content.Loader;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.loaders.PlanPersonCategoriesLoader;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanPersonCategoriesDataHelper extends BaseContentProviderDataHelper implements PlanPersonCategoriesDataHelper {

    private final static String LOG_TAG = ContentProviderPlanPersonCategoriesDataHelper.class.getName();

    /**
     * Supplies positions per category to both the read path (getPlanPersonCategories with
     * loadPositions) and the save path; a null here fails only those two uses.
     */
    private CategoryPositionsDataHelper categoryPositionsDataHelper;

    public ContentProviderPlanPersonCategoriesDataHelper(CategoryPositionsDataHelper categoryPositionsDataHelper) {
        this.categoryPositionsDataHelper = categoryPositionsDataHelper;
    }

    /**
     * Queues one update matched on service type id and category id, whose values carry every
     * column plus the insert_if_needed_key flag; savePlanPersonCategories relies on it to bring
     * back or add a row after the blanket soft-delete queued before it.
     */
    private void addUpsertOperation(PlanPersonCategory planPersonCategory, List<ContentProviderOperation> operations) {
        // values
        ContentValues contentValues = buildCategoryValues(planPersonCategory, true);
        contentValues.put("plan_person_categories.insert_if_needed_key", true);
        // where clause args from service type id and category id
        String where = "service_type_id=? AND id=?";
        String[] whereArgs = new String[]{Integer.toString(planPersonCategory.getServiceTypeId()), Integer.toString(planPersonCategory.getId())};

        addUpdateOperation(operations, PCOContentProvider.PlanPersonCategories.CONTENT_URI, where, whereArgs, contentValues);
    }

    /**
     * Maps a category onto column values; the two ids go in only when includIds is true, which
     * addUpsertOperation always passes. deleted_ind is always N, so writing these values clears an
     * earlier soft-delete of the same row.
     */
    private ContentValues buildCategoryValues(PlanPersonCategory planPersonCategory, boolean includIds) {
        ContentValues contentValues = new ContentValues();
        if (includIds) {
            contentValues.put("service_type_id", planPersonCategory
                    .getServiceTypeId());
            contentValues.put("id", planPersonCategory
                    .getId());
        }
        contentValues.put("ministry_id",
                planPersonCategory.getMinistryId());
        contentValues.put("sequence", planPersonCategory.getSequence());
        contentValues.put("service_type",
                planPersonCategory
                        .getServiceType());
        contentValues.put("name_for_data_attr",
                planPersonCategory
                        .getNameForDataAttr());
        contentValues.put("type",
                planPersonCategory
                        .getType());
        contentValues.put("name", planPersonCategory.getName());
        contentValues.put("scheduled_viewers_see",
                planPersonCategory
                        .getScheduledViewersSee());
        contentValues.put("schedule_to",
                planPersonCategory.getScheduleTo());
        contentValues.put("archived",
                planPersonCategory
                        .isArchived());
        contentValues.put("deleted_ind",
                "N");
        return contentValues;
    }

    @Override
    public List<PlanPersonCategory> getPlanPersonCategories(int serviceTypeId,
                                                            boolean loadPositions, boolean includeArchived, Context context) {
        // With includeArchived false the selection reads service_type_id=? AND archived=0 AND
        // deleted_ind='N'; with true the archived test is dropped, so archived rows come back too,
        // but soft-deleted ones never do.
        String selection = "service_type_id"
                + "=? AND "
                + (includeArchived ? "" : ("archived" + "=0 AND "))
                + "deleted_ind"
                + "='"
                + "N" + "'";
        String[] selectionArgs = new String[]{Integer.toString(serviceTypeId)};
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.PlanPersonCategories.CONTENT_URI,
                PCOContentProvider.PlanPersonCategories.PROJECTION, selection,
                selectionArgs,
                "sequence" + " ASC, "
                        + "name" + " ASC");
        // Stays null when the cursor has no first row, so callers get null rather than an empty
        // list for a service type with no live categories.
        List<PlanPersonCategory> planPersonCategories = null;
        if (moveCursorToFirst(cursor)) {
            planPersonCategories = new ArrayList<PlanPersonCategory>();
            while (!cursor.isAfterLast()) {
                PlanPersonCategory planPersonCategory = cursorToPlanPersonCategory(cursor);
                if (loadPositions) {
                    // Runs one positions query per category row, so loading positions for n
                    // categories costs n extra queries on top of this one.
                    List<CategoryPosition> positions = categoryPositionsDataHelper.loadCategoryPositions(serviceTypeId, planPersonCategory.getId(), context);
                    if (positions != null) {
                        planPersonCategory.getPositions().addAll(positions);
                    }
                }
                planPersonCategories.add(planPersonCategory);
                cursor.moveToNext();
            }
        }
        // Reached on both the empty path and the filled path, so the cursor is released either
        // way.
        closeCursor(cursor);
        return planPersonCategories;
    }

    @Override
    public void savePlanPersonCategories(List<PlanPersonCategory> cachedPeople, int serviceTypeId,
                                         Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // With a null list nothing is queued and an empty batch is applied, which leaves stored
        // categories untouched; an empty list still queues the soft-delete and so removes every
        // live category of the service type.
        if (cachedPeople != null) {
            // Mark all as deleted
            String where = "service_type_id" + "=? AND " + "deleted_ind" + "='"
                    + "N" + "'";
            String[] whereArgs = new String[]{Integer.toString(serviceTypeId)};
            ContentValues contentValues = new ContentValues();
            contentValues.put("deleted_ind",
                    "Y");
            // The soft-delete must come before the upserts in the list, because applyBatch runs
            // operations in order; the other way round, the freshly written rows would be marked
            // deleted too.
            addUpdateOperation(operations, PCOContentProvider.PlanPersonCategories.CONTENT_URI, where,
                    whereArgs, contentValues);
            // Make upserts
            for (PlanPersonCategory planPersonCategory : cachedPeople) {
                // A sequence of 0 is stored as Integer.MAX_VALUE so those categories sort after
                // numbered ones under sequence ASC: sequences 0, 1, 2 read back as 1, 2, then the
                // former 0. The change is made on the caller's objects.
                if (planPersonCategory.getSequence() == 0) {
                    planPersonCategory.setSequence(Integer.MAX_VALUE);
                }
                addUpsertOperation(planPersonCategory, operations);
            }
        }
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            // once we are sure the categories have saved correctly, save the positions
            if(cachedPeople != null) {
                for(PlanPersonCategory planPersonCategory : cachedPeople) {
                    categoryPositionsDataHelper.saveCategoryPositions(planPersonCategory.getPositions(), serviceTypeId, planPersonCategory.getId(), context);
                }
            }
        } catch (RemoteException e) {
            // Failures are logged and swallowed, so the caller gets no signal that the save did
            // not happen.
            Log.e(LOG_TAG, "Error saving plan person categories", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "Error saving plan person categories", e);
        }
    }

    @Override
    public List<PlanPersonCategory> fetchPlanPersonCategories(int serviceTypeId,
                                                              boolean includeArchived, Context context) {
        // Uses the same selection and order as getPlanPersonCategories, but with FETCH_PROJECTION
        // and without loading positions; returns null when no row matches.
        String selection = "service_type_id"
                + "=? AND "
                + (includeArchived ? "" : ("archived" + "=0 AND "))
                + "deleted_ind"
                + "='"
                + "N" + "'";
        String[] selectionArgs = new String[]{Integer.toString(serviceTypeId)};
        Cursor cursor = context.getContentResolver().query(
                PCOContentProvider.PlanPersonCategories.CONTENT_URI,
                PCOContentProvider.PlanPersonCategories.FETCH_PROJECTION, selection,
                selectionArgs,
                "sequence" + " ASC, "
                        + "name" + " ASC");
        List<PlanPersonCategory> planPersonCategories = null;
        if (moveCursorToFirst(cursor)) {
            planPersonCategories = new ArrayList<PlanPersonCategory>();
            while (!cursor.isAfterLast()) {
                PlanPersonCategory planPersonCategory = cursorToPlanPersonCategory(cursor);
                planPersonCategories.add(planPersonCategory);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return planPersonCategories;
    }

    @Override
    public Loader<List<PlanPersonCategory>> updatePlanPersonCategoriesAsync(int serviceTypeId, int planId,
                                                                            List<Integer> excludedPersonCategoryIds,
                                                                            List<CategoryReminder> categoryReminders,
                                                                            boolean loadPositions,
                                                                            PlansDataHelper plansDataHelper,
                                                                            PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper,
                                                                            PeopleDataHelper peopleDataHelper,
                                                                            Context ctx) {
        // Passes this helper to the loader along with the other helpers; this constructor also
        // takes excludedPersonCategoryIds, categoryReminders and loadPositions, unlike the one
        // used by fetchPlanPersonCategoriesAsync.
        return new PlanPersonCategoriesLoader(ctx,
                serviceTypeId, planId,
                excludedPersonCategoryIds, categoryReminders,
                loadPositions, this,
                plansDataHelper, personPlanPersonCategoriesDataHelper, peopleDataHelper);
    }

    /**
     * Fills only id, sequence, name and schedule_to from the current row and leaves the other
     * fields at their PlanPersonCategory defaults. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is absent, so both PROJECTION and FETCH_PROJECTION
     * must include these four.
     */
    public PlanPersonCategory cursorToPlanPersonCategory(Cursor cursor) {
        PlanPersonCategory planPersonCategory = new PlanPersonCategory();
        // Category ids
        int columnIndex = cursor.getColumnIndexOrThrow("id");
        int id = cursor.getInt(columnIndex);
        planPersonCategory.setId(id);
        // Sequence ids
        columnIndex = cursor.getColumnIndexOrThrow("sequence");
        int sequence = cursor.getInt(columnIndex);
        planPersonCategory.setSequence(sequence);
        // Name
        columnIndex = cursor.getColumnIndexOrThrow("name");
        String name = cursor.getString(columnIndex);
        planPersonCategory.setName(name);
        // Schedule to
        columnIndex = cursor.getColumnIndexOrThrow("schedule_to");
        String scheduleTo = cursor.getString(columnIndex);
        planPersonCategory.setScheduleTo(scheduleTo);
        return planPersonCategory;
    }

    @Override
    public Loader<List<PlanPersonCategory>> fetchPlanPersonCategoriesAsync(int serviceTypeId,
                                                                           int planId,
                                                                           boolean includeArchived,
                                                                           PlansDataHelper plansDataHelper,
                                                                           PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper,
                                                                           PeopleDataHelper peopleDataHelper,
                                                                           Context ctx) {
        // Uses the loader constructor that takes includeArchived in place of the exclusion,
        // reminder and position arguments.
        return new PlanPersonCategoriesLoader(ctx, serviceTypeId, planId, includeArchived,
                this, plansDataHelper, personPlanPersonCategoriesDataHelper, peopleDataHelper);
    }

}
