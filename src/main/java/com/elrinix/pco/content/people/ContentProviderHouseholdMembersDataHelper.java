/*
 * Stores and reads the household members listed under a person, keyed by that person's id
 * (parent_person_id) and each member's string id. replaceHouseholdMembers swaps in a whole new
 * list in one batch using a soft delete. It marks every live row deleted, then upserts each
 * supplied member with deleted_ind 'N' and its list position as sequence. getHouseholdMembers
 * reads back only live rows in that order, and the two update methods change one column of one
 * member row.
 */
package com.elrinix.pco.content.people;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.database.PlanningCenterOnlineSQLiteHelper;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderHouseholdMembersDataHelper extends BaseContentProviderDataHelper implements HouseholdMembersDataHelper {

    private static final String TAG = "ContentProviderHouseholdMembersDataHelper";

    /**
     * Static, so replaceHouseholdMembers calls are serialized across all instances in the process;
     * the read and single-column update methods do not take it.
     */
    private static final Object LOCK = new Object();

    @Override
    public void updateMemberTextField(int personId, String memberId, String scheduleManageePermission, Context context) {
        String[] selectionArgs = { Integer.toString(personId), memberId };
        ContentValues values = new ContentValues();
        values.put("schedule_managee_permission", scheduleManageePermission);
        // Matches one member of one parent person. The returned row count is discarded, so the
        // caller is not told whether any row matched.
        context.getContentResolver().update(PCOContentProvider.HouseholdMembers.CONTENT_URI, values, "parent_person_id=? AND id=?", selectionArgs);

    }

    @Override
    public void updateMemberFlag(int personId, String memberId, boolean includedInFilter, Context context) {
        String[] selectionArgs = { Integer.toString(personId), memberId };
        ContentValues values = new ContentValues();
        // Stored as an integer boolean, which cursorToHouseholdMember reads back as nonzero
        // meaning true.
        values.put("included_in_filter", includedInFilter);
        context.getContentResolver().update(PCOContentProvider.HouseholdMembers.CONTENT_URI, values, "parent_person_id=? AND id=?", selectionArgs);
    }

    @Override
    public List<HouseholdMember> getHouseholdMembers(int personId, Context context) {
        List<HouseholdMember> members = null;
        String[] projection = PCOContentProvider.HouseholdMembers.PROJECTION;
        // deleted_ind 'N' filters out rows soft-deleted by replaceHouseholdMembers. Sorting by
        // sequence restores the order of the list last passed to it. The result is null, not an
        // empty list, when no live row exists.
        String selection = "parent_person_id=? AND deleted_ind='N'";
        String[] selectionArgs = { Integer.toString(personId) };
        String sortOrder = "sequence ASC";
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.HouseholdMembers.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (moveCursorToFirst(cursor)) {
            while (!cursor.isAfterLast()) {
                if (members == null) {
                    members = new ArrayList<>();
                }
                members.add(cursorToHouseholdMember(cursor));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return members;
    }

    private HouseholdMember cursorToHouseholdMember(Cursor cursor) {
        HouseholdMember result = new HouseholdMember();
        // The member id is read as a string, while person_id is an int.
        result.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        result.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
        result.setChild(cursor.getInt(cursor.getColumnIndexOrThrow("child")) != 0);
        result.setFullName(cursor.getString(cursor.getColumnIndexOrThrow("full_name")));
        result.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow("first_name")));
        result.setLastName(cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
        result.setPhotoThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("photo_thumbnail_url")));
        result.setScheduleManageePermission(cursor.getString(cursor.getColumnIndexOrThrow("schedule_managee_permission")));
        result.setScheduleManagerPermission(cursor.getString(cursor.getColumnIndexOrThrow("schedule_manager_permission")));
        result.setIncludedInFilter(cursor.getInt(cursor.getColumnIndexOrThrow("included_in_filter")) != 0);
        return result;
    }

    @Override
    public void replaceHouseholdMembers(List<HouseholdMember> members, int personId, Context context) {
        synchronized(LOCK) {
            // A null list does nothing. An empty list still applies the first operation, which
            // marks every current member of the person deleted.
            if (members != null) {
                ArrayList<ContentProviderOperation> members_operations = new ArrayList<>();

                String where = "parent_person_id=? AND deleted_ind='N'";
                String[] whereArgs = { Integer.toString(personId) };
                ContentValues values = new ContentValues();
                values.put("deleted_ind", "Y");
                // Every live row is marked 'Y' first, and each upsert below sets 'N' again, so
                // members missing from the new list stay soft-deleted. Example: with rows A, B and
                // C live, a new list [A, C] leaves B marked 'Y'.
                addUpdateOperation(members_operations, PCOContentProvider.HouseholdMembers.CONTENT_URI, where, whereArgs, values);

                if (members.size() > 0) {
                    // The preference key combines personId with the value of
                    // PlanningCenterOnlineSQLiteHelper.getVersion(), so the first-time branch
                    // below runs once per person for each such value.
                    boolean keyExists = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                            "com.elrinix.pco.content.people.current_user_initial_filter_state_saved_" + personId + "_" + PlanningCenterOnlineSQLiteHelper.getVersion(),
                            false);

                    // The flag is written before the batch runs, while keyExists keeps its earlier
                    // value for the loop below.
                    if (!keyExists) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                                "com.elrinix.pco.content.people.current_user_initial_filter_state_saved_" + personId + "_" + PlanningCenterOnlineSQLiteHelper.getVersion(),
                                true).apply();
                    }

                    int sequenceInt = 0;

                    for (HouseholdMember member : members) {
                        values = householdMemberToContentValues(member, personId, sequenceInt);
                        // Lets the provider insert the row when the update matches nothing
                        values.put("household_members.insert_if_needed_key", true);

                        // Only on that first pass does the member whose person_id equals the
                        // parent person's id get included_in_filter true. Other members' values
                        // carry no included_in_filter, so this update does not set it for them.
                        if ( (member.getPersonId() == personId) && (!keyExists)) {
                            values.put("included_in_filter", true);
                        }

                        where = "parent_person_id=? AND id=?";
                        whereArgs = new String[2];
                        whereArgs[0] = Integer.toString(personId);
                        whereArgs[1] = member.getId();
                        addUpdateOperation(members_operations, PCOContentProvider.HouseholdMembers.CONTENT_URI, where, whereArgs, values);
                        // The sequence is the position in the supplied list, so [X, Y, Z] get 0, 1
                        // and 2.
                        sequenceInt++;
                    }

                }

                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, members_operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving household members", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving household members", e);
                }
            }
        }
    }

    private ContentValues householdMemberToContentValues(HouseholdMember member, int personId, int sequenceInt) {
        ContentValues values = new ContentValues();
        // parent_person_id is the owning person passed in, not the member's own person_id below.
        // deleted_ind is always 'N', so the upsert revives a row the first batch operation marked
        // deleted.
        values.put("parent_person_id", personId);
        values.put("id", member.getId());
        values.put("person_id", member.getPersonId());
        values.put("child", member.isChild());
        values.put("full_name", member.getFullName());
        values.put("first_name", member.getFirstName());
        values.put("last_name", member.getLastName());
        values.put("photo_thumbnail_url", member.getPhotoThumbnailUrl());
        values.put("schedule_managee_permission", member.getScheduleManageePermission());
        values.put("schedule_manager_permission", member.getScheduleManagerPermission());
        values.put("sequence", sequenceInt);
        values.put("deleted_ind", "N");
        return values;
    }

}
