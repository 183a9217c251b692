/*
 * Stores and lists which signup sheet categories a plan uses, as category ids in the content
 * provider's plan signup sheet categories table. The save uses the same soft-delete pattern as the
 * plan positions helper. Every row of the plan is flagged deleted_ind 'Y', and each category in
 * the new list is then written back under its plan_id/category_id key with deleted_ind 'N'.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanSignupSheetCategoriesDataHelper extends BaseContentProviderDataHelper implements PlanSignupSheetCategoriesDataHelper{
    /**
     * Log tag built from the simple class name.
     */
    private static final String TAG = ContentProviderPlanSignupSheetCategoriesDataHelper.class.getSimpleName();

    /**
     * The row key is the given plan id plus the category's own id, stored in category_id;
     * deleted_ind 'N' re-activates a previously flagged row.
     */
    private ContentValues toContentValues(PlanPersonCategory planSignupSheetCategory, int planId) {
        ContentValues cv = new ContentValues();
        cv.put("plan_id", planId);
        cv.put("category_id", planSignupSheetCategory.getId());
        cv.put("deleted_ind", "N");
        return cv;
    }


    /**
     * Returns an empty list, not null, when nothing matches. The sort order is null, so id order
     * is left to the provider.
     */
    @Override
    public List<Integer> getPlanSignupSheetCategoryIds(int planId, Context context) {
        List<Integer> planSignupSheetCategorieIds = new ArrayList<Integer>();

        String[] selectionArgs = new String[] {
                Integer.toString(planId)
        };

        Cursor planSignupSheetCategoriesCursor = context.getContentResolver().query(PCOContentProvider.PlanSignupSheetCategories.CONTENT_URI,
                PCOContentProvider.PlanSignupSheetCategories.PROJECTION,
                "plan_id=? AND deleted_ind='N'",
                selectionArgs,
                null);


        if (moveCursorToFirst(planSignupSheetCategoriesCursor)) {
            while (!planSignupSheetCategoriesCursor.isAfterLast()) {
                // Only category_id is read; other projected columns are ignored.
                int planSignupSheetCategoryId = planSignupSheetCategoriesCursor.getInt(planSignupSheetCategoriesCursor.getColumnIndexOrThrow("category_id"));
                planSignupSheetCategorieIds.add(planSignupSheetCategoryId);
                planSignupSheetCategoriesCursor.moveToNext();
            }
        }
        closeCursor(planSignupSheetCategoriesCursor);

        return planSignupSheetCategorieIds;
    }

    /**
     * A null list does nothing, while an empty list flags every row of the plan. With a null batch
     * it builds and applies its own; otherwise the caller applies the operations.
     */
    @Override
    public void savePlanSignupSheetCategories(List<PlanPersonCategory> planSignupSheetCategories, int serviceTypeId, int planId, PlansDataHelper plansDataHelper,
                                              ArrayList<ContentProviderOperation> batch, Context context) {
        if (planSignupSheetCategories != null) {
            boolean commitBatch = false;
            if (batch == null) {
                commitBatch = true;
                batch = new ArrayList<ContentProviderOperation>();
            }

            // first mark all categories as deleted
            String[] deleteWhereArgs = new String[] {
                    Integer.toString(planId)
            };

            ContentValues deletedValues = new ContentValues();
            deletedValues.put("deleted_ind", "Y");

            // Unlike the positions helper, the filter has no deleted_ind condition, so
            // already-flagged rows are matched again. This step must precede the writes below, or
            // the re-activated categories would be flagged again.
            addUpdateOperation(batch,
                    PCOContentProvider.PlanSignupSheetCategories.CONTENT_URI,
                    "plan_id=?",
                    deleteWhereArgs,
                    deletedValues);

            plansDataHelper.addPlanOperations(planId, serviceTypeId, batch, context);


            // then save the retrieved plan categories
            for (PlanPersonCategory planSignupSheetCategoryToSave : planSignupSheetCategories) {

                ContentValues cv = toContentValues(planSignupSheetCategoryToSave, planId);
                // Duplicate categories in the list produce two writes to the same
                // plan_id/category_id key with identical values.
                cv.put("plan_signup_sheet_categories.insert_if_needed_key", true);

                String[] selectionArgs = new String[]{
                        Integer.toString(planId),
                        Integer.toString(planSignupSheetCategoryToSave.getId())
                };

                addUpdateOperation(
                        batch,
                        PCOContentProvider.PlanSignupSheetCategories.CONTENT_URI,
                        "plan_id=? AND category_id=?",
                        selectionArgs,
                        cv);
            }

            // Apply errors are logged and not rethrown.
            if (commitBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
                }  catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan signup sheet categories", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan signup sheet categories", e);
                }
            }
        }

    }
}
