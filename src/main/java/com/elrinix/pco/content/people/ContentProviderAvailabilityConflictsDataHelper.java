/*
 * Stores and reads availability conflicts through the app's content provider, keyed by the person
 * whose list they belong to (parent_person_id) rather than by each conflict's own person_id.
 * Writes go through saveConflicts, which builds one batch: soft-delete every live row of that
 * parent, a person operation from the people helper, then one update per incoming conflict built
 * by createConflictValues with deleted_ind set back to 'N'. Reads go through loadConflicts, which
 * turns each cursor row into a model with readConflict. loadHouseholdConflicts calls it once per
 * household member the current user may manage and merges the results. This class never deletes
 * rows; it flags them.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.HouseholdMember;
import com.elrinix.pco.models.people.Person;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderAvailabilityConflictsDataHelper extends BaseContentProviderDataHelper implements AvailabilityConflictsDataHelper {

    private static final String TAG = ContentProviderAvailabilityConflictsDataHelper.class.getName();

    /**
     * Builds the column values for one conflict row. The id column is written only when
     * creatingOrUpdating is true, which the sole caller here always passes. parentPersonId goes to
     * parent_person_id, the key that loadConflicts and saveConflicts filter on.
     */
    private ContentValues createConflictValues(int parentPersonId, AvailabilityConflict conflict, boolean creatingOrUpdating) {
        ContentValues values = new ContentValues();
        if (creatingOrUpdating) {
            values.put("id", conflict.getId());
        }
        values.put("parent_person_id", parentPersonId);
        values.put("person_id", conflict.getPersonId());
        values.put("organization_id", conflict.getOrganizationId());
        values.put("created_at", conflict.getCreatedAt());
        values.put("description", conflict.getDescription());
        values.put("ends_at", conflict.getEndsAt());
        values.put("reason", conflict.getReason());
        values.put("repeat_frequency", conflict.getRepeatFrequency());
        values.put("repeat_interval", conflict.getRepeatInterval());
        values.put("repeat_period", conflict.getRepeatPeriod());
        values.put("repeat_until", conflict.getRepeatUntil());
        values.put("settings", conflict.getSettings());
        values.put("share", conflict.isShare());
        values.put("starts_at", conflict.getStartsAt());
        values.put("time_zone", conflict.getTimeZone());
        values.put("updated_at", conflict.getUpdatedAt());
        values.put("group_identifier", conflict.getGroupIdentifier());
        // sort_order_index holds the value getApiTimeMillis returns for starts_at, so the
        // ascending sort in loadConflicts orders rows by that number rather than by the stored
        // string.
        long sortOrderIndex = ApiDateUtils.getApiTimeMillis(conflict.getStartsAt());
        values.put("sort_order_index", sortOrderIndex);
        // Always 'N', so a conflict flagged 'Y' by the soft-delete earlier in the same
        // saveConflicts batch is made live again when its update runs.
        values.put("deleted_ind", "N");
        return values;
    }

    /**
     * Returns conflicts for one person, or for the whole household when that person is the current
     * user. For the current user, each household member whose schedule-managee permission is
     * allowed contributes the rows loadConflicts finds for them. If the helper returns no
     * household list, the user alone is used as a one-member household. The result is null when no
     * member is permitted or when another person has no rows; with permitted members it is a list,
     * possibly empty.
     */
    @Override
    public List<AvailabilityConflict> loadHouseholdConflicts(final int userPersonId, int organizationId, PeopleDataHelper peopleDataHelper, HouseholdMembersDataHelper householdMembersDataHelper, Context context) {
        List<AvailabilityConflict> availabilityConflicts = null;
        if (userPersonId == peopleDataHelper.getCurrentPersonId(context)) {
            List<Integer> sharedPersonIds = new ArrayList<>();
            List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(userPersonId, context);
            if (householdMembers == null) {
                householdMembers = new ArrayList<>();
                HouseholdMember selfMember = HouseholdMember.createCurrentUserHouseholdMember(userPersonId);
                householdMembers.add(selfMember);
            }
            for (HouseholdMember householdMember : householdMembers) {
                if (householdMember.isScheduleManageePermissionAllowed()) {
                    sharedPersonIds.add(householdMember.getPersonId());
                }
            }
            if (sharedPersonIds.size() > 0) {
                availabilityConflicts = new ArrayList<>();
                for (Integer sharedPersonId : sharedPersonIds) {
                    // loadConflicts returns null rather than an empty list when a member has no
                    // rows, hence the null check.
                    List<AvailabilityConflict> tempAvailabilities = loadConflicts(sharedPersonId, organizationId, context);
                    if (tempAvailabilities != null && tempAvailabilities.size() > 0) {
                        availabilityConflicts.addAll(tempAvailabilities);
                    }
                }
            }
        } else {
            availabilityConflicts = loadConflicts(userPersonId, organizationId, context);
        }
        // The merged list needs its own sort because each per-member list is ordered only within
        // that member.
        AvailabilityConflict.sortByDatesAscending(availabilityConflicts);
        return availabilityConflicts;
    }

    /**
     * Queries live rows whose parent_person_id is the given person and that either belong to the
     * given organization or have share set, so shared conflicts from other organizations are
     * included. Returns null, not an empty list, when no row is read; otherwise rows come in
     * sort_order_index order. closeCursor runs on both paths.
     */
    @Override
    public List<AvailabilityConflict> loadConflicts(int userPersonId, int organizationId, Context context) {

        String selection = "parent_person_id=? AND (organization_id=? OR share=1) AND deleted_ind='N'";
        // Both ids are bound as selection arguments, e.g. person 42 in organization 7 gives {"42",
        // "7"} for the two placeholders in order.
        String[] selectionArgs = {Integer.toString(userPersonId), Integer.toString(organizationId)};
        String sortOrder = "sort_order_index ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.AvailabilityConflicts.CONTENT_URI, PCOContentProvider.AvailabilityConflicts.PROJECTION, selection, selectionArgs, sortOrder);

        List<AvailabilityConflict> availabilities = null;
        if (moveCursorToFirst(cursor)) {
            availabilities = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                AvailabilityConflict availability = readConflict(cursor);
                availabilities.add(availability);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return availabilities;
    }

    /**
     * Maps the current cursor row to a model without moving the cursor. Any column missing from
     * the projection makes getColumnIndexOrThrow throw IllegalArgumentException. parent_person_id,
     * sort_order_index and deleted_ind are not read back.
     */
    public AvailabilityConflict readConflict(Cursor cursor) {
        AvailabilityConflict availability = new AvailabilityConflict();
        availability.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        availability.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
        availability.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        availability.setCreatedAt(cursor.getString(cursor.getColumnIndexOrThrow("created_at")));
        availability.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        availability.setEndsAt(cursor.getString(cursor.getColumnIndexOrThrow("ends_at")));
        availability.setReason(cursor.getString(cursor.getColumnIndexOrThrow("reason")));
        availability.setRepeatFrequency(cursor.getString(cursor.getColumnIndexOrThrow("repeat_frequency")));
        availability.setRepeatInterval(cursor.getString(cursor.getColumnIndexOrThrow("repeat_interval")));
        availability.setRepeatPeriod(cursor.getString(cursor.getColumnIndexOrThrow("repeat_period")));
        availability.setRepeatUntil(cursor.getString(cursor.getColumnIndexOrThrow("repeat_until")));
        availability.setSettings(cursor.getString(cursor.getColumnIndexOrThrow("settings")));
        // share comes back as an integer; any non-zero value reads as true, matching the share=1
        // test in loadConflicts.
        availability.setShare(cursor.getInt(cursor.getColumnIndexOrThrow("share")) != 0);
        availability.setStartsAt(cursor.getString(cursor.getColumnIndexOrThrow("starts_at")));
        availability.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("time_zone")));
        availability.setUpdatedAt(cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
        availability.setGroupIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("group_identifier")));
        return availability;
    }

    /**
     * Replaces the stored conflicts of personIdToOverwrite with the given list in one batch. A
     * null list leaves storage untouched, while an empty list soft-deletes every live conflict of
     * that person and adds none back.
     */
    @Override
    public void saveConflicts(int schedulingPersonId, int personIdToOverwrite, List<AvailabilityConflict> availabilityConflicts, PeopleDataHelper peopleDataHelper, Context context) {
        if (availabilityConflicts != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            // Mark the person's existing conflicts as deleted before writing the new ones
            String where = "parent_person_id=? AND deleted_ind='N'";
            // Only rows whose parent is personIdToOverwrite are flagged; conflicts stored for
            // other people are left alone.
            String[] whereArgs = { Integer.toString(personIdToOverwrite)};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addUpdateOperation(operations, PCOContentProvider.AvailabilityConflicts.CONTENT_URI,  where, whereArgs, values);

            // The person operation is built from a Person with only its id set. It is added to the
            // batch after the soft-delete and before the conflict rows.
            Person dummyPerson = new Person();
            dummyPerson.setId(personIdToOverwrite);

            peopleDataHelper.addBasicPersonOperation(schedulingPersonId, dummyPerson, operations, context);

            for (AvailabilityConflict conflict : availabilityConflicts) {
                ContentValues cValues = createConflictValues(personIdToOverwrite, conflict, true);
                // The extra key travels in the same ContentValues as the columns, for the provider
                // to act on; it is not one of the columns createConflictValues sets.
                cValues.put("availability_conflicts.insert_if_needed_key", true);

                // The update matches on the conflict id alone, so an existing row with that id is
                // rewritten under personIdToOverwrite even if it was stored before under another
                // parent.
                String cWhere = "id=?";
                String[] cWhereArgs = { Integer.toString(conflict.getId()) };
                addUpdateOperation(operations, PCOContentProvider.AvailabilityConflicts.CONTENT_URI, cWhere, cWhereArgs, cValues);
            }
            // Failures are only logged; the method returns normally and the caller cannot tell
            // whether the save happened.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving availability conflicts", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving availability conflicts", e);
            }
        }

    }

}
