/*
 * Stores and reads a plan's scheduled people as rows of the content provider's PlanPeople table,
 * and builds loaders that summarise those rows by category, service time and position. Writes are
 * built as ContentProviderOperation lists and sent with applyBatch; the batch savers either apply
 * their own list or only append to one the caller passes in and applies later. Removal is mostly
 * soft: rows get deleted_ind 'Y', every query here filters on deleted_ind 'N', and each upsert
 * writes 'N' back. toContentValues and cursorToPlanPerson are the two mapping points, sharing one
 * Gson instance to turn the declined time id list into JSON text and back.
 */
package com.elrinix.pco.content.plans;

import com.google.gson.Gson;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.CategoryPositionsDataHelper;
import com.elrinix.pco.content.organization.PlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.organization.TeamLeadersDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PersonPlanPersonCategoriesDataHelper;
import com.elrinix.pco.content.plans.loaders.PlanPeopleCategoriesPositionsParametersLoader;
import com.elrinix.pco.content.plans.loaders.PlanPeopleCategoriesSummaryLoader;
import com.elrinix.pco.content.plans.loaders.PlanPeopleCategoryPositionsSummaryLoader;
import com.elrinix.pco.content.plans.loaders.PlanPeopleCategoryServiceTimesSummaryLoader;
import com.elrinix.pco.content.plans.loaders.PlanPersonLoader;
import com.elrinix.pco.content.plans.loaders.PlanPersonRepliesToDataLoader;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionSummary;
import com.elrinix.pco.models.plans.PlanPeopleCategoryPositionsParameters;
import com.elrinix.pco.models.plans.PlanPeopleCategoryServiceTimeSummary;
import com.elrinix.pco.models.plans.PlanPeopleCategorySummary;
import com.elrinix.pco.models.plans.PlanPerson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderPlanPeopleDataHelper extends BaseContentProviderDataHelper implements
        PlanPeopleDataHelper {
    /**
     * One Gson instance used in both directions: serialising declined_time_ids on write and
     * parsing them on read.
     */
    private Gson jsonConverter;

    /**
     * The TypeToken keeps the generic ArrayList<Integer> type at runtime so Gson parses "[3,5]"
     * into Integer elements; parsed without it, Gson would produce Double values.
     */
    private Type integerListType = new TypeToken<ArrayList<Integer>>() {
    }.getType();

    /**
     * Collaborating helpers kept for the lifetime of this object and handed to the loaders built
     * below; fetchPeopleForPlanCategory and the other caller-supplied helpers are not stored.
     */
    private PlanPersonCategoriesDataHelper personCategoriesDataHelper;
    private PlanPositionsDataHelper positionsDataHelper;
    private CategoryPositionsDataHelper categoryPositionsDataHelper;
    private PlanTimesDataHelper timesDataHelper;

    public ContentProviderPlanPeopleDataHelper(PlanPersonCategoriesDataHelper personCategoriesDataHelper,
                                               PlanPositionsDataHelper positionsDataHelper,
                                               CategoryPositionsDataHelper categoryPositionsDataHelper,
                                               PlanTimesDataHelper timesDataHelper) {
        this.personCategoriesDataHelper = personCategoriesDataHelper;
        this.positionsDataHelper = positionsDataHelper;
        this.categoryPositionsDataHelper = categoryPositionsDataHelper;
        this.timesDataHelper = timesDataHelper;
        this.jsonConverter = new Gson();
    }

    /**
     * Writes each id as a string into args starting at startOffset, so args must be at least
     * ids.size() + startOffset long or an ArrayIndexOutOfBoundsException follows. Example: ids [7,
     * 12] with offset 1 fill args[1]="7" and args[2]="12", leaving slot 0 for plan_id.
     */
    private void addIdArgs(List<Integer> ids, String[] args, int startOffset) {
        for (int i = 0; i < ids.size(); i++) {
            args[i + startOffset] = Integer.toString(ids.get(i));
        }
    }

    /**
     * Builds the placeholder list for an SQL IN clause, one "?" per bound value joined by commas.
     * Example: len 3 gives "?,?,?", exactly the 3 * 2 - 1 = 5 characters reserved. A len below 1
     * throws instead of returning an empty string.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Maps a PlanPerson onto PlanPeople column values. includeKeys adds plan_id and id;
     * includeExtras adds position_display_times, schedule_id and can_rehearse, so callers passing
     * false leave those three columns out of the update. deleted_ind is always 'N', so saving a
     * row also undeletes it.
     */
    private ContentValues toContentValues(PlanPerson planPerson, boolean includeKeys, boolean includeExtras) {
        ContentValues values = new ContentValues();
        if (includeKeys) {
            values.put("plan_id", planPerson.getPlanId());
            values.put("id", planPerson.getId());
        }

        values.put("responds_to_id", planPerson.getRespondsToId());
        values.put("position", planPerson.getPosition());

        values.put("prepared_notification", planPerson.isPrepareNotification());
        values.put("category_id", planPerson.getCategoryId());
        values.put("times", planPerson.getTimes());
        values.put("notes", planPerson.getNotes());
        values.put("person_id", planPerson.getPersonId());

        values.put("category_name", planPerson.getCategoryName());
        values.put("category_sequence", planPerson.getCategorySequence());
        values.put("category_schedule_to", planPerson.getCategoryScheduleTo());

        values.put("person_name", planPerson.getPersonName());
        values.put("status", planPerson.getStatus());
        values.put("person_photo_thumbnail", planPerson.getPersonPhotoThumbnail());
        if (includeExtras) {
            values.put("position_display_times", planPerson.getPositionDisplayTimes());
            values.put("schedule_id", planPerson.getScheduleId());
        }
        values.put("can_accept_partial", planPerson.isCanAcceptPartial());
        // Gson writes a list such as [3, 5] as "[3,5]"; a null list becomes the text "null", which
        // cursorToPlanPerson reads back as null.
        values.put("declined_time_ids", jsonConverter.toJson(planPerson.getDeclinedTimeIds()));
        values.put("service_type_id", planPerson.getServiceTypeId());
        if (includeExtras) {
            values.put("can_rehearse", planPerson.isCanRehearse());
        }
        values.put("decline_reason", planPerson.getDeclineReason());
        values.put("deleted_ind", "N");

        return values;
    }

    /**
     * Only constructs the loader; all querying happens inside it. Note the loader takes
     * serviceTypeId before planId, the reverse of this method's parameter order.
     */
    @Override
    public Loader<List<PlanPeopleCategorySummary>> fetchPlanPeopleCategorySummaries(int planId, int serviceTypeId,
                                                                                 boolean includeEmptyCategories,
                                                                                 Context context) {
        return new PlanPeopleCategoriesSummaryLoader(context, serviceTypeId, planId, personCategoriesDataHelper,
                positionsDataHelper, this, includeEmptyCategories);
    }

    /**
     * Passes the caller's PlansDataHelper together with the stored times and positions helpers and
     * this object; no query runs here.
     */
    @Override
    public Loader<List<PlanPeopleCategoryServiceTimeSummary>> fetchPlanPeopleServiceTimeSummaries(int planId,
                                                                                               int categoryId,
                                                                                               boolean includeEmptyTimes,
                                                                                               PlansDataHelper plansDataHelper,
                                                                                               Context context) {
        return new PlanPeopleCategoryServiceTimesSummaryLoader(context, planId, categoryId, plansDataHelper, timesDataHelper,
                positionsDataHelper, this, includeEmptyTimes);
    }

    /**
     * The returned loader gets this object to look up the plan person by id along with the
     * attendance helper supplied by the caller.
     */
    @Override
    public Loader<PlanPerson> fetchPlanPersonForAttendance(int planPersonId, AttendancesDataHelper attendancesDataHelper, Context context) {
        return new PlanPersonLoader(context, planPersonId, this, attendancesDataHelper);
    }

    /**
     * Hard delete, unlike the soft deletes in the save methods: the matching row is removed rather
     * than flagged. Both plan_id and id must match, so an id under another plan is left alone.
     */
    @Override
    public void deletePlanPeople(int planId, int planPersonId, Context context) {
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        String whereClause = "plan_id=? AND id=?";
        String [] whereArgs = new String[] { Integer.toString(planId), Integer.toString(planPersonId)};
        ops.add(ContentProviderOperation
                .newDelete(PCOContentProvider.PlanPeople.CONTENT_URI)
                .withSelection(whereClause, whereArgs)
                .build());
        try {
            // Remote and batch failures are only logged; the caller gets no return value or
            // exception to tell whether the delete happened.
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error deleting plan person", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error deleting plan person", e);
        }
    }

    /**
     * Upserts one person matched on plan_id and id. A null person is ignored without error.
     */
    @Override
    public void savePlanPerson(PlanPerson person, Context context) {
        if (person != null) {
            ArrayList<ContentProviderOperation> ops =
                    new ArrayList<ContentProviderOperation>();

            // includeExtras is false here, so position_display_times, schedule_id and can_rehearse
            // are not part of the values written.
            ContentValues scheduleMembershipValues = toContentValues(person, true, false);
            // add "insert_if_needed" key so provider knows it should do this
            scheduleMembershipValues.put("plan_people.insert_if_needed_key", Boolean.TRUE);
            String whereClause = "plan_id=? AND id=?";
            String [] whereArgs = new String[]{Integer.toString(person.getPlanId()), Integer.toString(person.getId())};
            addUpdateOperation(ops, PCOContentProvider.PlanPeople.CONTENT_URI, whereClause,
                    whereArgs, scheduleMembershipValues);

            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan person", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan person", e);
            }
        }
    }

    /**
     * When ops is null this method creates and applies its own batch; otherwise it only appends
     * operations and the caller must call applyBatch. A null people list adds nothing.
     */
    @Override
    public void savePlanPeopleBatch(List<PlanPerson> people, int planId,
                                                     ArrayList<ContentProviderOperation> ops, Context context) {
        if (people != null) {
            boolean execute = false;
            if (ops == null) {
                execute = true;
                ops = new ArrayList<ContentProviderOperation>();
            }
            // Mark the person's confirmed and unnotified unconfirmed records in the plan as deleted
            for (PlanPerson person : people) {
                // Only rows with status 'C', or status 'U' with prepared_notification 0, are
                // flagged; any other status stays as it is. The match is by person_id within
                // planId, so all of that person's matching rows in the plan are flagged, not only
                // the one being saved.
                String whereClause = "plan_id=? AND person_id=? AND (status=? OR (status=? AND prepared_notification=0)) AND deleted_ind= 'N'";
                String[] whereArgs = new String[]{Integer.toString(planId), Integer.toString(person.getPersonId()), "C", "U"};
                ContentValues deleteValues = new ContentValues();
                deleteValues.put("deleted_ind", "Y");
                addUpdateOperation(ops, PCOContentProvider.PlanPeople.CONTENT_URI, whereClause,
                        whereArgs, deleteValues);
            }

            // This pass must follow the soft-delete pass in the same list: each upsert sets
            // deleted_ind back to 'N' for the rows it names, so rows sent again survive while the
            // rest stay flagged. Reversing the two loops would flag the rows just saved.
            for (PlanPerson person : people) {
                ContentValues values = toContentValues(person, true, true);
                // add "insert_if_needed" key so provider knows it should do this
                values.put("plan_people.insert_if_needed_key", Boolean.TRUE);
                String whereClause = "plan_id=? AND id=?";
                // The upsert keys come from each person's own plan id, while the soft-delete above
                // used the planId parameter.
                String[] whereArgs = new String[]{Integer.toString(person.getPlanId()), Integer.toString(person.getId())};
                addUpdateOperation(ops, PCOContentProvider.PlanPeople.CONTENT_URI, whereClause,
                        whereArgs, values);
            }
            if (execute) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan people for person schedule plans", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan people for person schedule plans", e);
                }
            }
        }
    }

    /**
     * Looks up by id alone, without plan_id, and ignores deleted_ind, so a soft-deleted row is
     * still returned. Returns null when no row matches; if several match, only the first is
     * mapped.
     */
    @Override
    public PlanPerson getPlanPerson(int planPersonId, Context context) {
        PlanPerson personMemship = null;
        String idSelection = "id=?";
        String[] idArgs = new String[]{Integer.toString(planPersonId)};
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
                PCOContentProvider.PlanPeople.PROJECTION, idSelection, idArgs, null);
        if (moveCursorToFirst(cursor)) {
            personMemship = cursorToPlanPerson(cursor);
        }
        closeCursor(cursor);

        return personMemship;
    }

    /**
     * Neither this object nor any stored helper is used; everything the loader needs comes from
     * the arguments.
     */
    @Override
    public Loader<List<Person>> fetchPeopleForPlanCategory(int personId, int replyToPersonId,
                                                        int organizationId, int serviceTypeId, int categoryId,
                                                        PeopleDataHelper peopleDataHelper,
                                                        TeamLeadersDataHelper teamLeadersDataHelper,
                                                        Context context) {
        return new PlanPersonRepliesToDataLoader(context, personId, replyToPersonId, organizationId, serviceTypeId, categoryId, peopleDataHelper, teamLeadersDataHelper);
    }

    /**
     * Counts with an SQL count(*) projection rather than by loading rows. Returns 0 when the
     * cursor has no first row.
     */
    @Override
    public int countPlanPeople(int planId, int categoryId, boolean excludeDeclines,
                                     Context context) {
        int count = 0;
        String[] projection = new String[]{ "count(*) AS count"};
        String selection = "plan_id=? AND category_id=? AND deleted_ind= 'N'";
        if (excludeDeclines) {
            // Adds the literal condition status != 'D', so with excludeDeclines a plan with three
            // live rows, one of them 'D', counts 2 instead of 3.
            selection += " AND " + "status" + "!= '" + "D" + "'";
        }
        String[] args = new String[]{Integer.toString(planId), Integer.toString(categoryId)};

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
                projection , selection, args, null);
        if(moveCursorToFirst(cursor)) {
            count = cursor.getInt(0);
        }
        closeCursor(cursor);

        return count;
    }


    /**
     * Replaces a plan's whole people list: every live row of the plan is flagged deleted, then
     * each given person is upserted. A non-null empty list therefore leaves the plan with no live
     * rows, while a null list changes nothing. As in savePlanPeopleBatch, a null ops means this
     * method applies the batch itself.
     */
    @Override
    public void savePlanPeopleForService(List<PlanPerson> people, int planId, int serviceTypeId, int organizationId,
                                         ArrayList<ContentProviderOperation> ops, ServiceTypesDataHelper serviceTypesDataHelper,
                                         PlansDataHelper plansDataHelper, Context context) {

        if (people != null) {
            boolean execute = false;
            if (ops == null) {
                execute = true;
                ops = new ArrayList<ContentProviderOperation>();
            }
            // Mark all existing people for the plan as deleted
            String planPeopleWhere = "plan_id=? AND deleted_ind='N'";
            String[] planPeopleWhereArgs = new String[] { Integer.toString(planId) };
            ContentValues deleteValues = new ContentValues();
            deleteValues.put("deleted_ind", "Y");
            addUpdateOperation(ops, PCOContentProvider.PlanPeople.CONTENT_URI, planPeopleWhere, planPeopleWhereArgs, deleteValues);

            // The service type and plan operations come from the other helpers and are appended
            // between the soft delete and the upserts, so they share this one batch.
            serviceTypesDataHelper.appendServiceTypeIdOperations(serviceTypeId, organizationId, ops, context);
            plansDataHelper.addPlanOperations(planId, serviceTypeId, ops, context);

            // Add/update records for the given people
            for (PlanPerson person : people) {
                // includeExtras is false, so position_display_times, schedule_id and can_rehearse
                // are not part of these upserts.
                ContentValues values = toContentValues(person, true, false);
                // add "insert_if_needed" key so provider knows it should do this
                values.put("plan_people.insert_if_needed_key", Boolean.TRUE);
                String whereClause = "plan_id=? AND id=?";
                String [] whereArgs = new String[]{Integer.toString(person.getPlanId()), Integer.toString(person.getId())};
                addUpdateOperation(ops, PCOContentProvider.PlanPeople.CONTENT_URI, whereClause,
                        whereArgs, values);
            }
            if (execute) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan people", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan people", e);
                }
            }
        }
    }

    /**
     * Same upsert as savePlanPerson but with includeExtras true, so position_display_times,
     * schedule_id and can_rehearse are written too. A null person is ignored.
     */
    @Override
    public void updatePlanPerson(PlanPerson person, Context context) {
        if (person != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            ContentValues values = toContentValues(person, true, true);
            values.put("plan_people.insert_if_needed_key", Boolean.TRUE);
            String whereClause = "plan_id=? AND id=?";
            String[] whereArgs = new String[]{Integer.toString(person.getPlanId()), Integer.toString(person.getId())};
            addUpdateOperation(ops, PCOContentProvider.PlanPeople.CONTENT_URI, whereClause,
                    whereArgs, values);
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan person for schedule", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan person for schedule", e);
            }
        }
    }

    /**
     * Returns null, not an empty list, when the plan has no live rows, so callers must check for
     * null. Rows come back in whatever order the provider returns, since no sort order is given.
     */
    @Override
    public List<PlanPerson> getPlanPeopleForService(int planId, Context context) {
        String assignedSelection = "plan_id=? AND deleted_ind= 'N'";
        String[] assignedArgs = new String[]{Integer.toString(planId)};

        Cursor pplCursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
                PCOContentProvider.PlanPeople.PROJECTION, assignedSelection, assignedArgs, null);
        List<PlanPerson> planPerson = null;
        // The loop reads the current row before moving on, so it stops once moveToNext passes the
        // last row.
        if (moveCursorToFirst(pplCursor)) {
            planPerson = new ArrayList<PlanPerson>();
            while (!pplCursor.isAfterLast()) {
                planPerson.add(cursorToPlanPerson(pplCursor));
                pplCursor.moveToNext();
            }
        }
        closeCursor(pplCursor);

        return planPerson;
    }

    /**
     * Like getPlanPeopleForService but narrowed to one category and sorted by person_name without
     * regard to case. It also returns null when nothing matches.
     */
    @Override
    public List<PlanPerson> getPlanPeopleByCategory(int planId, int categoryId, Context context) {
        String selection = "plan_id=? AND category_id=? AND deleted_ind= 'N'";
        String[] selectionArgs = new String[]{Integer.toString(planId), Integer.toString(categoryId)};

        Cursor pplCursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
                PCOContentProvider.PlanPeople.PROJECTION, selection, selectionArgs, "LOWER(person_name)");
        List<PlanPerson> planPerson = null;
        if (moveCursorToFirst(pplCursor)) {
            planPerson = new ArrayList<>();
            while (!pplCursor.isAfterLast()) {
                planPerson.add(cursorToPlanPerson(pplCursor));
                pplCursor.moveToNext();
            }
        }
        closeCursor(pplCursor);

        return planPerson;
    }

    /**
     * All four keys and deleted_ind 'N' must match, with position compared as text. Returns the
     * first match or null.
     */
    @Override
    public PlanPerson findPlanPerson(int planId, int personId, int categoryId, String position, Context context) {
        PlanPerson planPerson = null;
        String selection = "plan_id=? AND person_id=? AND category_id=? AND position=? AND deleted_ind= 'N'";
        String[] selectionArgs = new String[]{ Integer.toString(planId),  Integer.toString(personId),
                Integer.toString(categoryId), position };
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
                PCOContentProvider.PlanPeople.PROJECTION, selection, selectionArgs, null);
        if (moveCursorToFirst(cursor)) {
            planPerson = cursorToPlanPerson(cursor);
        }

        closeCursor(cursor);
        return planPerson;
    }

    /**
     * Only wires the loader together: the stored category positions, positions and times helpers
     * go in alongside the helpers supplied by the caller. As with the category summaries,
     * serviceTypeId is passed ahead of planId.
     */
    @Override
    public Loader<List<PlanPeopleCategoryPositionSummary>> fetchPlanPeoplePositionSummaries(int planId, int serviceTypeId,
                                                                                         int categoryId, int timeId,
                                                                                         boolean filterByTime, boolean showEmptyPositions, boolean restrictedView,
                        PlansDataHelper plansDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper, PeopleDataHelper peopleDataHelper,
                        AttendancesDataHelper attendancesDataHelper, Context context) {
        return new PlanPeopleCategoryPositionsSummaryLoader(context, serviceTypeId, planId, categoryId, timeId, filterByTime, plansDataHelper,
                categoryPositionsDataHelper, positionsDataHelper, this, timesDataHelper, personPlanPersonCategoriesDataHelper, peopleDataHelper,
                attendancesDataHelper, showEmptyPositions, restrictedView);
    }

    /**
     * Log tag shared by every error log in this class.
     */
    private static final String TAG = ContentProviderPlanPeopleDataHelper.class.getName();

    /**
     * Every column is looked up with getColumnIndexOrThrow, so the cursor's projection must
     * include all of them, including position_display_times, schedule_id and can_rehearse, or an
     * IllegalArgumentException is thrown. Public so code outside this class that holds this helper
     * can map rows the same way.
     */
    public PlanPerson cursorToPlanPerson(Cursor cursor) {

        PlanPerson schedule = new PlanPerson();

        schedule.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        schedule.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));

        schedule.setRespondsToId(cursor.getInt(cursor.getColumnIndexOrThrow("responds_to_id")));
        schedule.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));

        // Boolean columns are stored as integers; any nonzero value reads as true.
        int prepareNotifBit = cursor.getInt(cursor.getColumnIndexOrThrow("prepared_notification"));
        schedule.setPrepareNotification(prepareNotifBit != 0);
        schedule.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
        schedule.setTimes(cursor.getString(cursor.getColumnIndexOrThrow("times")));
        schedule.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
        schedule.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));


        schedule.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
        schedule.setCategorySequence(cursor.getInt(cursor.getColumnIndexOrThrow("category_sequence")));
        schedule.setCategoryScheduleTo(cursor.getString(cursor.getColumnIndexOrThrow("category_schedule_to")));

        schedule.setPersonName(cursor.getString(cursor.getColumnIndexOrThrow("person_name")));
        schedule.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        schedule.setPersonPhotoThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("person_photo_thumbnail")));
        schedule.setPositionDisplayTimes(cursor.getString(cursor.getColumnIndexOrThrow("position_display_times")));
        schedule.setCanAcceptPartial(cursor.getInt(cursor.getColumnIndexOrThrow("can_accept_partial")) != 0);
        // Parses the JSON text written by toContentValues; a stored "null" or SQL NULL yields a
        // null list rather than an empty one.
        schedule.setDeclinedTimeIds((ArrayList<Integer>) jsonConverter.fromJson(
                cursor.getString(cursor.getColumnIndexOrThrow("declined_time_ids")), integerListType));
        schedule.setServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        schedule.setScheduleId(cursor.getString(cursor.getColumnIndexOrThrow("schedule_id")));
        schedule.setCanRehearse(cursor.getInt(cursor.getColumnIndexOrThrow("can_rehearse")) != 0);
        schedule.setDeclineReason(cursor.getString(cursor.getColumnIndexOrThrow("decline_reason")));
        return schedule;
    }

    /**
     * Plain update matched on plan_id and id, with no insert-if-needed key, changing only status,
     * decline_reason and optionally declined_time_ids. A null declineReason is written as null and
     * clears the stored reason.
     */
    @Override
    public void updatePlanPeopleStatus(int planId, int planPersonId, String newStatus, String declineReason,
                                       List<Integer> declinedTimeIds, Context context) {

        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        String whereClause = "plan_id=? AND id=?";
        String [] whereArgs = new String[] { Integer.toString(planId), Integer.toString(planPersonId)};
        ContentValues planPersonValues = new ContentValues();
        planPersonValues.put("status", newStatus);
        planPersonValues.put("decline_reason", declineReason);
        // When declinedTimeIds is null the column is not part of the update, so the stored list is
        // kept; an empty list is written as "[]" and clears it.
        if (declinedTimeIds != null) {
            planPersonValues.put("declined_time_ids", jsonConverter.toJson(declinedTimeIds));
        }
        ops.add(ContentProviderOperation
                .newUpdate(PCOContentProvider.PlanPeople.CONTENT_URI)
                .withSelection(whereClause, whereArgs)
                .withValues(planPersonValues)
                .build());
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error updating plan person status", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error updating plan person status", e);
        }
    }

    /**
     * Hard delete matched on id alone, unlike deletePlanPeople, which also requires plan_id.
     */
    @Override
    public void deletePlanPerson(int planPersonId, Context context) {
        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
        String whereClause = "id=?";
        String [] whereArgs = new String[] { Integer.toString(planPersonId) };
        ops.add(ContentProviderOperation
                .newDelete(PCOContentProvider.PlanPeople.CONTENT_URI)
                .withSelection(whereClause, whereArgs)
                .build());
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.e(TAG, "Error deleting plan person", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error deleting plan person", e);
        }
    }

    @Override
    public Loader<List<PlanPeopleCategoryPositionsParameters>> fetchPlanPeopleCategoryPositionParameters(
            int serviceTypeId, int planId, int personId, boolean includeEmpty, boolean use24HourTime, String timeZone,
            boolean byTimeSlot, PlansDataHelper plansDataHelper, PersonPlanPersonCategoriesDataHelper personPlanPersonCategoriesDataHelper,
            Context context) {
        return new PlanPeopleCategoriesPositionsParametersLoader(context, serviceTypeId, planId, personId, personCategoriesDataHelper, this,
                timesDataHelper, positionsDataHelper, plansDataHelper, personPlanPersonCategoriesDataHelper, includeEmpty, use24HourTime, timeZone, byTimeSlot);
    }

    /**
     * Returns null, without querying, when personIds is null or empty; this check also keeps
     * makePlaceholders from throwing. Otherwise it returns the live rows of the given people in
     * the plan, or null when none match.
     */
    @Override
    public List<PlanPerson> getPlanPeopleByIds(int planId, List<Integer> personIds, boolean getDeclines, Context context) {
        String idsWhere = null;
        List<PlanPerson> peopleForIds = null;
        if (personIds != null && personIds.size() > 0) {
            String idsSelectionBack = "person_id" + " IN (";
            idsSelectionBack += makePlaceholders(personIds.size()) + ")";
            // The status filter keeps status 'C' rows and status 'U' rows with
            // prepared_notification 0, plus status 'D' rows when getDeclines is set. Example: ids
            // [4, 9] without declines give "plan_id=? AND person_id IN (?,?) AND (status='C' OR
            // (status='U' AND prepared_notification=0)) AND deleted_ind= 'N'".
            idsSelectionBack += " AND (" + "status" + "='" + "C" + "'";
            idsSelectionBack += (getDeclines? "OR status='D'" : "");
            idsSelectionBack += " OR (" + "status" + "='" + "U" + "' AND " +
                    "prepared_notification" + "=0)) AND ";
            idsWhere = "plan_id=? AND " + idsSelectionBack + "deleted_ind"
                    + "= 'N'";
            // The args have one slot for plan_id and one per person id, in the same order as the
            // placeholders: for ids [4, 9] in plan 12 they are "12", "4", "9".
            String[] selectionArgs = new String[personIds.size() + 1];
            selectionArgs[0] = Integer.toString(planId);
            addIdArgs(personIds, selectionArgs, 1);
            // Sorted by category_sequence, then by position without regard to case.
            Cursor pplCursor = context.getContentResolver().query(PCOContentProvider.PlanPeople.CONTENT_URI,
                    PCOContentProvider.PlanPeople.PROJECTION, idsWhere, selectionArgs,
                    "category_sequence ASC, LOWER(position) ASC");
            if (moveCursorToFirst(pplCursor)) {
                peopleForIds = new ArrayList<PlanPerson>();
                while (!pplCursor.isAfterLast()) {
                    peopleForIds.add(cursorToPlanPerson(pplCursor));
                    pplCursor.moveToNext();
                }
            }
            closeCursor(pplCursor);
        }
        return peopleForIds;
    }

}
