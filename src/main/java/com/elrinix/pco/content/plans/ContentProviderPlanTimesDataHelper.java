/*
 * Maps plan times and their per-time category lists between the app's content provider tables and
 * PlanTime objects. Every read converts rows with readPlanTime, either directly on a cursor or
 * through loaders that are given this helper. Writes are gathered as ContentProviderOperation
 * lists. Each plan time becomes an update keyed on plan_id and id, followed by
 * soft-delete-and-revive updates on its excluded, included and reminder category tables, plus
 * split-teams attribute operations appended by the injected helper. Save methods that take an ops
 * list apply it themselves only when given null; otherwise the caller must apply it. Removal here
 * is mostly a soft delete through deleted_ind 'Y', which every query in this class filters out.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.RegularServiceTimesDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.loaders.PlanTimeCategoriesLoader;
import com.elrinix.pco.content.plans.loaders.PlanTimesCombinedDataLoader;
import com.elrinix.pco.content.plans.loaders.PlanTimesCombinedLoader;
import com.elrinix.pco.content.plans.loaders.PlanTimesLoader;
import com.elrinix.pco.models.organization.CategoryReminder;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentProviderPlanTimesDataHelper extends BaseContentProviderDataHelper implements PlanTimesDataHelper {

    private static final String logTag = ContentProviderPlanTimesDataHelper.class.getName();

    /**
     * Only handed on to PlanTimeCategoriesLoader.
     */
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    /**
     * Appends split-teams attribute writes into the same batch as each saved plan time, and is
     * also handed to PlanTimeCategoriesLoader.
     */
    private MinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper;
    /**
     * Only handed on to PlanTimeCategoriesLoader.
     */
    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    public ContentProviderPlanTimesDataHelper(PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper,
                                              MinistryTimeSplitTeamsAttributesDataHelper ministryTimeSplitTeamsAttributesDataHelper,
                                              RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
        this.ministryTimeSplitTeamsAttributesDataHelper = ministryTimeSplitTeamsAttributesDataHelper;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor, so the loops below
     * advance it themselves. getColumnIndexOrThrow raises IllegalArgumentException if the
     * projection lacks any named column. print, plan_visible and recorded are stored as integers,
     * so any nonzero value reads as true; buildPlanTimeValues writes the same booleans back.
     */
    @Override
    public PlanTime readPlanTime(Cursor c) {
        PlanTime planTime = new PlanTime();
        planTime.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        planTime.setPlanId(c.getInt(c.getColumnIndexOrThrow("plan_id")));
        planTime.setTypeToS(c.getString(c.getColumnIndexOrThrow("type_to_s")));
        planTime.setCreatedById(c.getInt(c.getColumnIndexOrThrow("created_by_id")));
        planTime.setUpdatedAt(c.getString(c.getColumnIndexOrThrow("updated_at")));
        planTime.setMinistryId(c.getString(c.getColumnIndexOrThrow("ministry_id")));
        planTime.setPrint(c.getInt(c.getColumnIndexOrThrow("print")) != 0);
        planTime.setEndsAt(c.getString(c.getColumnIndexOrThrow("ends_at")));
        planTime.setPlanVisible(c.getInt(c.getColumnIndexOrThrow("plan_visible")) != 0);
        planTime.setTimeType(c.getString(c.getColumnIndexOrThrow("time_type")));
        planTime.setName(c.getString(c.getColumnIndexOrThrow("name")));
        planTime.setActualEnd(c.getString(c.getColumnIndexOrThrow("actual_end")));
        planTime.setActualStart(c.getString(c.getColumnIndexOrThrow("actual_start")));
        planTime.setUpdatedById(c.getInt(c.getColumnIndexOrThrow("updated_by_id")));
        planTime.setCreatedAt(c.getString(c.getColumnIndexOrThrow("created_at")));
        planTime.setStartsAt(c.getString(c.getColumnIndexOrThrow("starts_at")));
        planTime.setRecorded(c.getInt(c.getColumnIndexOrThrow("recorded")) != 0);
        return planTime;
    }

    /**
     * Reads category_id from the current row; getIncludedCategoryIds uses it for each
     * included-category row.
     */
    private Integer readCategoryId(Cursor c) {
        return c.getInt(c.getColumnIndexOrThrow("category_id"));
    }

    /**
     * Returns an open cursor, which the caller must close. Rows soft-deleted with deleted_ind 'Y'
     * are filtered out. Rows are ordered by sort_order_index, which buildPlanTimeValues derives
     * from starts_at, with ties broken by name. This query is repeated in getPlanTimesByType and
     * fetchPlanTimesCursorAsync, so keep all three in step.
     */
    @Override
    public Cursor getPlanTimesCursor(int planId, String timeType, Context context) {
        String selection = "plan_id=? AND time_type=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planId), timeType};
        String order = "SORT_ORDER_INDEX ASC, NAME ASC";
        return context.getContentResolver().query(PCOContentProvider.PlanTimes.CONTENT_URI, PCOContentProvider.PlanTimes.PROJECTION, selection, selectionArgs, order);
    }

    /**
     * Runs the same query as getPlanTimesCursor, but copies every row into a PlanTime and closes
     * the cursor before returning. If moveCursorToFirst reports no first row, the result is null
     * rather than an empty list, so callers must check for null.
     */
    @Override
    public List<PlanTime> getPlanTimesByType(int planId, String timeType, Context context) {
        List<PlanTime> planTimesForDate = null;
        String selection = "plan_id=? AND time_type=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planId), timeType};
        String order = "SORT_ORDER_INDEX ASC, NAME ASC";
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanTimes.CONTENT_URI, PCOContentProvider.PlanTimes.PROJECTION, selection, selectionArgs, order);
        if (moveCursorToFirst(cursor)) {
            planTimesForDate = new ArrayList<PlanTime>();
            while (!cursor.isAfterLast()) {
                planTimesForDate.add(readPlanTime(cursor));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return planTimesForDate;
    }

    /**
     * Produces the column values for one plan time write. buildIds adds the key columns plan_id
     * and id, and every caller in this class passes true. sort_order_index is starts_at converted
     * to milliseconds by ApiDateUtils, so SORT_ORDER_INDEX ASC in the queries lists times by
     * start, and NAME breaks ties between times that start together.
     */
    private ContentValues buildPlanTimeValues(PlanTime planTime, boolean buildIds) {

        ContentValues planTimeValues = new ContentValues();

        if (buildIds) {
            planTimeValues.put("plan_id", planTime.getPlanId());
            planTimeValues.put("id", planTime.getId());
        }

        planTimeValues.put("type_to_s", planTime.getTypeToS());
        planTimeValues.put("created_by_id", planTime.getCreatedById());
        planTimeValues.put("updated_at", planTime.getUpdatedAt());
        planTimeValues.put("ministry_id", planTime.getMinistryId());
        planTimeValues.put("print", planTime.isPrint());
        planTimeValues.put("ends_at", planTime.getEndsAt());
        planTimeValues.put("plan_visible", planTime.isPlanVisible());
        planTimeValues.put("time_type", planTime.getTimeType());
        planTimeValues.put("name", planTime.getName());
        planTimeValues.put("actual_end", planTime.getActualEnd());
        planTimeValues.put("actual_start", planTime.getActualStart());
        planTimeValues.put("updated_by_id", planTime.getUpdatedById());
        planTimeValues.put("created_at", planTime.getCreatedAt());
        planTimeValues.put("starts_at", planTime.getStartsAt());
        planTimeValues.put("recorded", planTime.isRecorded());
        planTimeValues.put("sort_order_index", ApiDateUtils.getApiTimeMillis(planTime.getStartsAt()));
        // Every write marks the row live again, so a plan time soft-deleted by an earlier clear
        // step is revived when it is saved again.
        planTimeValues.put("deleted_ind", "N");

        return planTimeValues;
    }

    /**
     * Maps a reminder row's category and reminder_index; getCategoryReminders uses it for each
     * row.
     */
    public CategoryReminder readCategoryReminder(Cursor c) {
        CategoryReminder categoryReminder = new CategoryReminder();
        categoryReminder.setCategoryId(c.getInt(c.getColumnIndexOrThrow("category_id")));
        categoryReminder.setIndex(c.getInt(c.getColumnIndexOrThrow("reminder_index")));
        return categoryReminder;
    }

    /**
     * Replaces the stored excluded-category set for one plan time using soft deletes. It first
     * queues an update that marks every live row for timeId deleted. It then queues one update per
     * category id, keyed on plan_time_id and category_id, that sets that row live again. The order
     * matters because applyBatch runs operations in list order; if reversed, the mark-all step
     * would delete the rows just re-added. A null or empty list leaves all of the time's excluded
     * categories marked deleted.
     */
    private void saveExcludedCategories(List<Integer> excludedCategories, int timeId, ArrayList<ContentProviderOperation> ops, Context context) {

        String where = "plan_time_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(timeId)};

        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        addUpdateOperation(ops, PCOContentProvider.PlanTimeExcludedCategories.CONTENT_URI, where, whereArgs, values);

        if (excludedCategories != null && excludedCategories.size() > 0) {
            for (Integer categoryId : excludedCategories) {
                ContentValues ecValues = new ContentValues();
                ecValues.put("plan_time_id", timeId);
                ecValues.put("category_id", categoryId);
                ecValues.put("deleted_ind", "N");
                // This flag travels to the provider with the update, and the where clause below
                // selects the row for this time and category.
                ecValues.put("plan_times_excluded_categories.insert_if_needed_key", true);
                String insertUpdateWhere = "plan_time_id=? AND category_id=?";
                String[] insertUpdateWhereArgs = new String[]{Integer.toString(timeId), Integer.toString(categoryId)};
                addUpdateOperation(ops, PCOContentProvider.PlanTimeExcludedCategories.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, ecValues);
            }
        }
    }

    /**
     * Runs the same soft-delete-then-revive sequence as saveExcludedCategories, on the included
     * category ids table. A duplicate id in the list only queues two updates with the same where
     * clause, and both set the row live.
     */
    private void saveIncludedCategoryIds(List<Integer> includedCategoryIds, int timeId, ArrayList<ContentProviderOperation> ops, Context context) {

        String where = "plan_time_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(timeId)};

        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        addUpdateOperation(ops, PCOContentProvider.PlanTimeIncludedCategoryIds.CONTENT_URI, where, whereArgs, values);

        if (includedCategoryIds != null && includedCategoryIds.size() > 0) {
            for (Integer includedCategoryId : includedCategoryIds) {
                ContentValues icValues = new ContentValues();
                icValues.put("plan_time_id", timeId);
                icValues.put("category_id", includedCategoryId);
                icValues.put("deleted_ind", "N");
                icValues.put("plan_times_included_category_ids.insert_if_needed_key", true);
                String insertUpdateWhere = "plan_time_id=? AND category_id=?";
                String[] insertUpdateWhereArgs = new String[]{Integer.toString(timeId), Integer.toString(includedCategoryId)};
                addUpdateOperation(ops, PCOContentProvider.PlanTimeIncludedCategoryIds.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, icValues);
            }
        }
    }

    /**
     * Runs the same sequence for reminders. The rows are keyed by plan_time_id and category_id,
     * not by reminder_index, so two reminders for the same category in one list target the same
     * where clause.
     */
    private void saveCategoryReminders(List<CategoryReminder> categoryReminders, int timeId, ArrayList<ContentProviderOperation> ops, Context context) {

        String where = "plan_time_id=? AND deleted_ind='N'";
        String[] whereArgs = new String[]{Integer.toString(timeId)};

        ContentValues values = new ContentValues();
        values.put("deleted_ind", "Y");
        addUpdateOperation(ops, PCOContentProvider.PlanTimeCategoryReminders.CONTENT_URI, where, whereArgs, values);

        if (categoryReminders != null && categoryReminders.size() > 0) {
            for (CategoryReminder categoryReminder : categoryReminders) {
                ContentValues crValues = new ContentValues();
                crValues.put("plan_time_id", timeId);
                crValues.put("category_id", categoryReminder.getCategoryId());
                crValues.put("reminder_index", categoryReminder.getIndex());
                crValues.put("deleted_ind", "N");
                crValues.put("plan_time_category_reminders.insert_if_needed_key", true);
                String insertUpdateWhere = "plan_time_id=? AND category_id=?";
                // Appending "" gives the same decimal text as Integer.toString; for example, 42
                // becomes "42".
                String[] insertUpdateWhereArgs = new String[]{Integer.toString(timeId), categoryReminder.getCategoryId() + ""};
                addUpdateOperation(ops, PCOContentProvider.PlanTimeCategoryReminders.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, crValues);
            }
        }
    }

    /**
     * Combines several time types into one cursor through PlanTimesCombinedLoader, which is given
     * this helper.
     */
    @Override
    public Loader<Cursor> fetchPlanTimesCursor(int planId, List<String> timeTypes, Context context) {
        return new PlanTimesCombinedLoader(context, planId, timeTypes, this);
    }

    /**
     * Uses the same query as getPlanTimesCursor, but CursorLoader runs it off the main thread and
     * manages the cursor's lifetime, so the caller does not close it.
     */
    @Override
    public Loader<Cursor> fetchPlanTimesCursorAsync(int planId, String timeType, Context context) {
        String selection = "plan_id=? AND time_type=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planId), timeType};
        String order = "SORT_ORDER_INDEX ASC, NAME ASC";
        return new CursorLoader(context, PCOContentProvider.PlanTimes.CONTENT_URI, PCOContentProvider.PlanTimes.PROJECTION, selection, selectionArgs, order);
    }

    /**
     * Passes null declinedTimeIds. fetchPlanTimesByIds is the same call with an explicit id list.
     */
    @Override
    public Loader<List<PlanTime>> fetchPlanTimesInRange(int planId, String timeType, String includedTimeIds, Context context) {
        List<Integer> declinedTimeIds = null;
        return new PlanTimesLoader(context, planId, timeType, includedTimeIds, declinedTimeIds, this);
    }

    /**
     * includedTimeIds is a single String while declinedTimeIds is a list; both go to
     * PlanTimesLoader unchanged.
     */
    @Override
    public Loader<List<PlanTime>> fetchPlanTimesByIds(int planId, String timeType, String includedTimeIds, List<Integer> declinedTimeIds, Context context) {
        return new PlanTimesLoader(context, planId, timeType, includedTimeIds, declinedTimeIds, this);
    }

    /**
     * Passes this helper, the two people-related helpers and the onlyIncluded flag unchanged to
     * PlanTimesCombinedDataLoader; no query runs during this call.
     */
    @Override
    public Loader<List<PlanTime>> fetchPlanTimesForPeople(int planId, List<String> timeTypes, List<Integer> personIds, boolean onlyIncluded, PlanPeopleDataHelper planPeopleDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper, Context context) {
        return new PlanTimesCombinedDataLoader(context, planId, timeTypes, personIds, onlyIncluded, this, planPeopleDataHelper, personPlanPersonCategoriesDataHelper);
    }

    /**
     * Writes one plan time and all its child rows in a single applyBatch call, so the time row and
     * its category sets are sent together. A null plan time writes nothing. Errors are logged, not
     * thrown, so the caller cannot tell whether the save happened.
     */
    @Override
    public void savePlanTime(PlanTime planTime, Context context) {
        if (planTime != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            ContentValues planTimeValues = buildPlanTimeValues(planTime, true);
            // This flag travels with the update that matches on plan_id and id below.
            planTimeValues.put("plan_times.insert_if_needed_key", true);
            String insertUpdateWhere = "plan_id=? AND id=?";
            String[] insertUpdateWhereArgs = new String[]{Integer.toString(planTime.getPlanId()), Integer.toString(planTime.getId())};
            addUpdateOperation(ops, PCOContentProvider.PlanTimes.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, planTimeValues);
            // Child rows are keyed on the plan time id alone, not on plan_id.
            saveExcludedCategories(planTime.getExcludedCategories(), planTime.getId(), ops, context);
            saveIncludedCategoryIds(planTime.getIncludedCategoryIds(), planTime.getId(), ops, context);
            saveCategoryReminders(planTime.getCategoryReminders(), planTime.getId(), ops, context);
            // true is the includeRegularServiceTimes argument. The attributes helper only appends
            // to ops, so its writes land in this same batch.
            ministryTimeSplitTeamsAttributesDataHelper.saveSplitTeamsAttributes(planTime.getMinistryTimeSplitTeamsAttributes(), planTime.getId(), ops, true, context);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (android.os.RemoteException reE) {
                Log.e(logTag, "Error saving plan time", reE);
            } catch (OperationApplicationException opE) {
                Log.e(logTag, "Error saving plan time", opE);
            }
        }
    }

    /**
     * Unlike the soft deletes elsewhere, this queues a real delete that matches only on id,
     * whatever the plan. The batch holds no operations on the category or reminder tables, so this
     * call leaves those rows as they are. Errors are logged, not thrown.
     */
    @Override
    public void deletePlanTimes(int planTimeId, Context context) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        String where = "id=?";
        String[] whereArgs = new String[]{Integer.toString(planTimeId)};
        addDeleteOperation(ops, PCOContentProvider.PlanTimes.CONTENT_URI, where, whereArgs);
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (android.os.RemoteException reE) {
            Log.e(logTag, "Error deletine plan time", reE);
        } catch (OperationApplicationException opE) {
            Log.e(logTag, "Error deleting plan time", opE);
        }
    }

    /**
     * Builds a loader from the three injected helpers and this one; the call itself runs no query.
     */
    @Override
    public Loader<List<PlanPersonCategory>> fetchPlanPersonCategories(int planId, int timeId, Context context) {
        return new PlanTimeCategoriesLoader(
                context,
                planId,
                timeId,
                planPersonCategoriesDataHelper,
                this,
                ministryTimeSplitTeamsAttributesDataHelper,
                regularServiceTimesDataHelper);
    }

    /**
     * Returns the live category ids for one plan time, or null when there is no first row. No sort
     * order is given, so the ids come back in the provider's default order.
     */
    @Override
    public List<Integer> getIncludedCategoryIds(int planTimeId, Context context) {
        List<Integer> includedCategoryIds = null;
        String where = "plan_time_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planTimeId)};
        Cursor includedCategoryIdsCursor = context.getContentResolver().query(PCOContentProvider.PlanTimeIncludedCategoryIds.CONTENT_URI, PCOContentProvider.PlanTimeIncludedCategoryIds.PROJECTION, where, selectionArgs, null);
        if (moveCursorToFirst(includedCategoryIdsCursor)) {
            includedCategoryIds = new ArrayList<Integer>();
            while (!includedCategoryIdsCursor.isAfterLast()) {
                includedCategoryIds.add(readCategoryId(includedCategoryIdsCursor));
                includedCategoryIdsCursor.moveToNext();
            }
        }
        closeCursor(includedCategoryIdsCursor);
        return includedCategoryIds;
    }

    /**
     * Follows the same pattern as getIncludedCategoryIds. It returns null when the time has no
     * live reminders, and no sort order is applied.
     */
    @Override
    public List<CategoryReminder> getCategoryReminders(int planTimeId, Context context) {
        List<CategoryReminder> categoryReminders = null;
        String where = "plan_time_id=? AND deleted_ind='N'";
        String[] selectionArgs = new String[]{Integer.toString(planTimeId)};
        Cursor categoryRemindersCursor = context.getContentResolver().query(PCOContentProvider.PlanTimeCategoryReminders.CONTENT_URI, PCOContentProvider.PlanTimeCategoryReminders.PROJECTION, where, selectionArgs, null);
        if (moveCursorToFirst(categoryRemindersCursor)) {
            categoryReminders = new ArrayList<CategoryReminder>();
            while (!categoryRemindersCursor.isAfterLast()) {
                categoryReminders.add(readCategoryReminder(categoryRemindersCursor));
                categoryRemindersCursor.moveToNext();
            }
        }
        closeCursor(categoryRemindersCursor);
        return categoryReminders;
    }

    /**
     * Calls savePlanTimesOfType with clearing on, so stored times of this type that are missing
     * from planTimes end up soft-deleted. Example: with A, B and C stored and planTimes holding A
     * and B, the clear marks all three deleted, then the two upserts revive A and B, leaving only
     * C deleted.
     */
    public void replacePlanTimesOfType(List<PlanTime> planTimes, int planId, String timeType, ArrayList<ContentProviderOperation> ops, Context context) {
        savePlanTimesOfType(planTimes, planId, timeType, true, ops, context);
    }

    /**
     * Given null ops, it builds and applies its own batch; given a list, it only appends, and the
     * caller must apply the list. The optional clear step is queued before any upsert so that it
     * cannot undo them. The clear matches on the planId argument, while each upsert keys on the
     * plan time's own plan id, so the two agree only when every time belongs to planId.
     */
    public void savePlanTimesOfType(List<PlanTime> planTimes, int planId, String timeType, boolean clearPreviousForTimeType, ArrayList<ContentProviderOperation> ops, Context context) {
        boolean doContentResolverBatchOps = false;
        if (ops == null) {
            ops = new ArrayList<ContentProviderOperation>();
            doContentResolverBatchOps = true;
        }
        if (clearPreviousForTimeType) {
            String where = "plan_id=? AND time_type=? AND deleted_ind='N'";
            String[] selectionArgs = new String[]{Integer.toString(planId), timeType};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.PlanTimes.CONTENT_URI, where, selectionArgs, values);
        }
        // A null list with clearing on still soft-deletes every stored time of this type.
        if (planTimes != null) {
            for (PlanTime planTime : planTimes) {
                ContentValues planTimeValues = buildPlanTimeValues(planTime, true);
                planTimeValues.put("plan_times.insert_if_needed_key", true);
                String insertUpdateWhere = "plan_id=? AND id=?";
                String[] insertUpdateWhereArgs = new String[]{Integer.toString(planTime.getPlanId()), Integer.toString(planTime.getId())};
                addUpdateOperation(ops, PCOContentProvider.PlanTimes.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, planTimeValues);
                saveExcludedCategories(planTime.getExcludedCategories(), planTime.getId(), ops, context);
                saveIncludedCategoryIds(planTime.getIncludedCategoryIds(), planTime.getId(), ops, context);
                saveCategoryReminders(planTime.getCategoryReminders(), planTime.getId(), ops, context);
                ministryTimeSplitTeamsAttributesDataHelper.saveSplitTeamsAttributes(planTime.getMinistryTimeSplitTeamsAttributes(), planTime.getId(), ops, true, context);
            }
        }
        // The batch is applied only when it was created here; a list passed in by the caller is
        // left unapplied.
        if (doContentResolverBatchOps)
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (android.os.RemoteException reE) {
                Log.e(logTag, "Error saving plan times", reE);
            } catch (OperationApplicationException opE) {
                Log.e(logTag, "Error saving plan times", opE);
            }
    }

    /**
     * Queues the organization, service type and plan operations ahead of the plan times, so those
     * operations run first in the batch. Unlike savePlanTimesOfType, it neither clears old times
     * nor writes any category, reminder or split-teams rows. With null planTimes nothing is
     * queued, not even those three operations; with null ops as well, an empty batch is then
     * applied.
     */
    @Override
    public void savePlanTimesBatch(List<PlanTime> planTimes,
                                   int organizationId,
                                   int serviceTypeId,
                                   int planId,
                                   ArrayList<ContentProviderOperation> ops,
                                   OrganizationDataHelper orgDataHelper,
                                   ServiceTypesDataHelper serviceTypesDataHelper,
                                   PlansDataHelper plansDataHelper,
                                   Context context) {
        boolean doContentResolverBatchOps = false;
        if (ops == null) {
            ops = new ArrayList<ContentProviderOperation>();
            doContentResolverBatchOps = true;
        } // end if
        if (planTimes != null) {
            orgDataHelper.appendOrganizationIdOperations(organizationId, ops, context);
            serviceTypesDataHelper.appendServiceTypeIdOperations(serviceTypeId, organizationId, ops, context);
            plansDataHelper.addPlanOperations(planId, serviceTypeId, ops, context);
            for (PlanTime planTime : planTimes) {
                ContentValues planTimeValues = buildPlanTimeValues(planTime, true);
                planTimeValues.put("plan_times.insert_if_needed_key", true);
                String insertUpdateWhere = "plan_id=? AND id=?";
                String[] insertUpdateWhereArgs = new String[]{Integer.toString(planTime.getPlanId()), Integer.toString(planTime.getId())};
                addUpdateOperation(ops, PCOContentProvider.PlanTimes.CONTENT_URI, insertUpdateWhere, insertUpdateWhereArgs, planTimeValues);

            } // end for

        }
        if (doContentResolverBatchOps)
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (android.os.RemoteException reE) {
                Log.e(logTag, "Error saving schedule service times", reE);
            } catch (OperationApplicationException opE) {
                Log.e(logTag, "Error saving schedule service times", opE);
            }
    }

    /**
     * Shares one ops list across all time types: the service type and plan operations go first,
     * then each type's replace step. The inner replace calls receive a non-null list, so only this
     * method applies the batch, and only when it created the list. Types missing from the map keep
     * their stored times, while a key mapped to null soft-deletes every stored time of that type.
     * planTimesForKey itself must not be null, because its keySet is read without a check.
     */
    @Override
    public void savePlanTimesByKey(Map<String, List<PlanTime>> planTimesForKey,
                                   int planId,
                                   int serviceTypeId,
                                   int organizationId,
                                   ArrayList<ContentProviderOperation> ops,
                                   ServiceTypesDataHelper serviceTypesDataHelper,
                                   PlansDataHelper plansDataHelper,
                                   Context context) {
        boolean doContentResolverBatchOps = false;
        if (ops == null) {
            ops = new ArrayList<ContentProviderOperation>();
            doContentResolverBatchOps = true;
        } // end if
        serviceTypesDataHelper.appendServiceTypeIdOperations(serviceTypeId, organizationId, ops, context);
        plansDataHelper.addPlanOperations(planId, serviceTypeId, ops, context);
        // each key is a time type; its plan times replace the stored ones of that type
        Set<String> keys = planTimesForKey.keySet();
        for (String key : keys) {
            List<PlanTime> planTimes = planTimesForKey.get(key);
            replacePlanTimesOfType(planTimes, planId, key, ops, context);
        } // end for
        if (doContentResolverBatchOps)
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (android.os.RemoteException reE) {
                Log.e(logTag, "Error saving plan times", reE);
            } catch (OperationApplicationException opE) {
                Log.e(logTag, "Error saving plan times", opE);
            } // end if
    } // end savePlanTimesByKey

}
