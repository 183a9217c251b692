/*
 * Keeps one person's links to plan person categories in the content provider in step with a fresh
 * list, and reads category ids back from those links. The replace method batches a soft-delete of
 * the person's current links, followed by one update per category keyed on the person id and
 * category id, so links still present come back with deleted_ind 'N'. The two readers differ only
 * in whether they also require the leader flag. Both skip soft-deleted rows and return an empty
 * list rather than null.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.loaders.PersonPlanPersonCategoryIdsDataLoader;
import com.elrinix.pco.models.organization.PlanPersonCategory;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderPersonPlanPersonCategoriesDataHelper extends BaseContentProviderDataHelper implements PersonPlanPersonCategoriesDataHelper {

    private static final String logTag = ContentProviderPersonPlanPersonCategoriesDataHelper.class.getSimpleName();

    /**
     * Builds a link row from the person id, the category id and the category's leader flag.
     * deleted_ind 'N' restores a link that the soft-delete earlier in the same batch marked 'Y'.
     */
    private ContentValues buildPersonCategoryValues(int personId, PlanPersonCategory category) {
        ContentValues values = new ContentValues();
        values.put("person_id", personId);
        values.put("plan_person_category_id", category.getId());
        values.put("is_plan_person_category_leader", category.isLeader());
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Reads the category id from the current row without moving the cursor; the projection must
     * include plan_person_category_id, or getColumnIndexOrThrow throws.
     */
    private int readPlanPersonCategoryId(Cursor personPlanPersonCategoriesCursor) {
        return personPlanPersonCategoriesCursor.getInt(personPlanPersonCategoriesCursor.getColumnIndexOrThrow("plan_person_category_id"));
    }

    /**
     * A null list leaves stored links unchanged, and an empty list still hides all of them.
     * Operations run in list order, so the soft-delete goes first and the per-category updates
     * after it undo the soft-delete for categories in the list.
     */
    @Override
    public void replacePersonPlanPersonCategories(List<PlanPersonCategory> personCategories, int personId, Context context) {
        if (personCategories != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            String personIdString = Integer.toString(personId);

            String placeholderSelection = "person_id=? AND deleted_ind='N'";
            String[] placeholderSelectionArgs = new String[] { personIdString };
            ContentValues placeholderValues = new ContentValues();
            placeholderValues.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, placeholderSelection, placeholderSelectionArgs, placeholderValues);

            if (personCategories.size() > 0) {
                // Each category is matched on the pair of person id and category id, so the same
                // category linked to two people stays as two rows. A category listed twice is
                // updated twice, and the later leader flag is applied last.
                for (PlanPersonCategory category : personCategories) {

                    ContentValues values = buildPersonCategoryValues(personId, category);                             // Values for insert OR update
                    values.put("person_plan_person_categories.insert_if_needed_key", true);

                    String userPersonId = Integer.toString(personId);
                    String categoryId = Integer.toString(category.getId());

                    String selection = "person_id=? AND plan_person_category_id=?";
                    String[] selectionArgs = new String[] { userPersonId , categoryId };

                    addUpdateOperation(ops, PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI, selection, selectionArgs, values);

                }
            }

            // Errors are logged and swallowed; the caller is not told the save failed.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(logTag, "Error saving person teams", e);
            } catch (OperationApplicationException e) {
                Log.e(logTag, "Error saving person teams", e);
            }
        }
    }

    /**
     * Returns the category ids of every non-deleted link for the person. No sort order is given,
     * so the ids come in whatever order the provider yields.
     */
    @Override
    public List<Integer> getPersonPlanPersonCategoryIds(int personId, Context context) {

        List<Integer> personPlanPersonCategoryIds = new ArrayList<>();
        String strPersonId = Integer.toString(personId);
        String selection = "person_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[] { strPersonId };

        Cursor personPlanPersonCategoryCursor = context.getContentResolver().query(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI,
                PCOContentProvider.PersonPlanPersonCategories.PROJECTION, selection, selectionArgs, null);
        if (moveCursorToFirst(personPlanPersonCategoryCursor)) {
            while (!personPlanPersonCategoryCursor.isAfterLast()) {
                personPlanPersonCategoryIds.add(readPlanPersonCategoryId(personPlanPersonCategoryCursor));
                personPlanPersonCategoryCursor.moveToNext();
            }
        }
        closeCursor(personPlanPersonCategoryCursor);
        return personPlanPersonCategoryIds;
    }

    /**
     * Adds is_plan_person_category_leader=1 to the filter, which matches rows whose stored leader
     * flag is true.
     */
    @Override
    public List<Integer> getLeaderPlanPersonCategoryIds(int personId, Context context) {

        List<Integer> personLeaderPlanPersonCategoryIds = new ArrayList<>();
        String strPersonId = Integer.toString(personId);
        String selection = "person_id=? AND is_plan_person_category_leader=1 AND deleted_ind='N'";
        String[] selectionArgs = new String[] { strPersonId };

        Cursor personPlanPersonCategoryCursor = context.getContentResolver().query(PCOContentProvider.PersonPlanPersonCategories.CONTENT_URI,
                PCOContentProvider.PersonPlanPersonCategories.PROJECTION, selection, selectionArgs, null);
        if (moveCursorToFirst(personPlanPersonCategoryCursor)) {
            while (!personPlanPersonCategoryCursor.isAfterLast()) {
                personLeaderPlanPersonCategoryIds.add(readPlanPersonCategoryId(personPlanPersonCategoryCursor));
                personPlanPersonCategoryCursor.moveToNext();
            }
        }
        closeCursor(personPlanPersonCategoryCursor);
        return personLeaderPlanPersonCategoryIds;
    }

    /**
     * Only builds the loader with this helper and the person id; no query runs here.
     */
    @Override
    public Loader<List<Integer>> createPersonPlanPersonCategoryIdsLoader(int personId, Context context) {
        return new PersonPlanPersonCategoryIdsDataLoader(context, personId, this);
    }

}
