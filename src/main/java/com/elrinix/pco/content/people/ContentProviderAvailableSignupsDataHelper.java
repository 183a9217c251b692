/*
 * Keeps each household member's available signups in the app's content provider and reads them
 * back for display. saveSignups flags old rows with deleted_ind='Y' and then rewrites each
 * incoming signup as a live row, numbering sort_order_index from zero within each person.
 * loadSignups reads every live row for the user's household and rebuilds the list member by
 * member. It keeps only members that are included in the filter and have schedule-managee
 * permission, and attaches per-member display fields. readSignup turns a cursor row into a model
 * and also suits rows from the loader that createSignupsCursorLoader returns, since both use the
 * same projection; markSignupAsViewed clears signups_available on a single row.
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
import com.elrinix.pco.models.people.AvailableSignup;
import com.elrinix.pco.models.people.HouseholdMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class ContentProviderAvailableSignupsDataHelper extends BaseContentProviderDataHelper implements AvailableSignupsDataHelper {

    private static final String TAG = ContentProviderAvailableSignupsDataHelper.class.getSimpleName();

    /**
     * Builds one row's values. person_id and id, the pair that identifies a row in every update
     * here, are written only when creatingOrUpdating is true, as saveSignups always passes.
     */
    private ContentValues createSignupValues(final AvailableSignup signup, final int sortOrderIndex, final boolean creatingOrUpdating) {
        ContentValues values = new ContentValues();
        if (creatingOrUpdating) {
            values.put("person_id", signup.getPersonId());
            values.put("id", signup.getId());
        }
        values.put("service_type_name", signup.getServiceTypeName());
        values.put("service_type_id", signup.getServiceTypeId());
        values.put("signups_available", signup.isSignupsAvailable());
        values.put("organization_id", signup.getOrganizationId());
        values.put("organization_name", signup.getOrganizationName());
        // sortOrderIndex is the signup's position among the same person's signups in the incoming
        // list, not a position in the whole list.
        values.put("sort_order_index", sortOrderIndex);
        // 'N' makes the row live again after the soft-delete that precedes it in the same batch.
        values.put("deleted_ind", "N");
        return values;
    }

    @Override
    public void markSignupAsViewed(final int signupId, final int signupPersonId, final Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentValues values = new ContentValues();
        values.put("signups_available", false);
        String where = "id=? AND person_id=?";
        String[] selectionArgs = {
                Integer.toString(signupId),
                Integer.toString(signupPersonId),
        };
        addUpdateOperation(operations, PCOContentProvider.AvailableSignups.CONTENT_URI, where, selectionArgs, values);

        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error marking available signup as viewed", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error marking available signup as viewed", e);
        }
    }

    @Override
    public void saveSignups(final List<AvailableSignup> signups, final boolean deleteExisting, final Context context) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        if (deleteExisting) {
            String where = "deleted_ind='N'";
            String[] whereArgs = {};
            ContentValues values = new ContentValues();
            values.put("deleted_ind", "Y");
            addUpdateOperation(operations, PCOContentProvider.AvailableSignups.CONTENT_URI,  where, whereArgs, values);
        }

        if (signups != null) {

            List<Integer> personIdsToOverwrite = new ArrayList<>();

            // Collects each distinct person id once, in first-seen order, e.g. persons 5, 9, 5
            // give [5, 9].
            for (AvailableSignup signup : signups) {
                if (!personIdsToOverwrite.contains(signup.getPersonId())) {
                    personIdsToOverwrite.add(signup.getPersonId());
                }
            }

            for (Integer personIdToOverwrite : personIdsToOverwrite) {

                // Soft-deletes this person's live rows before the updates below revive the ones
                // still present; rows not in the new list stay flagged.
                String where = "person_id=? AND deleted_ind='N'";
                String[] whereArgs = { Integer.toString(personIdToOverwrite)};
                ContentValues values = new ContentValues();
                values.put("deleted_ind", "Y");
                addUpdateOperation(operations, PCOContentProvider.AvailableSignups.CONTENT_URI,  where, whereArgs, values);

                // The index restarts at zero for each person. For entries [A(5), B(9), C(5)],
                // person 5 gets A=0 and C=1 and person 9 gets B=0, so sorting by person and then
                // index keeps the incoming order.
                int sortOrderIndex = 0;
                for (AvailableSignup signup : signups) {
                    if (signup.getPersonId() == personIdToOverwrite) {

                        ContentValues sValues = createSignupValues(signup, sortOrderIndex, true);
                        // The extra key goes to the provider with the column values; it is not a
                        // column set by createSignupValues.
                        sValues.put("available_signups.insert_if_needed_key", true);

                        // Rows are matched by signup id and person id together, so one signup id
                        // can be stored once per household member.
                        String sWhere = "id=? AND person_id=?";
                        String[] sWhereArgs = {
                                Integer.toString(signup.getId()),
                                Integer.toString(signup.getPersonId()),
                        };
                        addUpdateOperation(operations, PCOContentProvider.AvailableSignups.CONTENT_URI, sWhere, sWhereArgs, sValues);

                        sortOrderIndex += 1;
                    }
                }


            }

        }

        // Skips the provider call when nothing was queued; failures are logged and not reported to
        // the caller.
        if (operations.size() > 0) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving available signups", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving available signups", e);
            }
        }
    }


    @Override
    public List<AvailableSignup> loadSignups(final int loggedInPersonId, HouseholdMembersDataHelper householdMembersDataHelper, PeopleDataHelper peopleDataHelper, Context context) {
        int primaryPCOPersonId = peopleDataHelper.getCurrentPersonId(context);

        List<HouseholdMember> householdMembers = householdMembersDataHelper.getHouseholdMembers(loggedInPersonId, context);
        if (householdMembers == null) {
            householdMembers = new ArrayList<>();
            HouseholdMember selfMember = HouseholdMember.createCurrentUserHouseholdMember(loggedInPersonId);
            householdMembers.add(selfMember);
        }

        // Joins member ids into a comma-separated list, e.g. members 12 and 34 give "12,34". The
        // list is inlined into the IN clause because the count varies; the values are ints, so
        // only digits and minus signs reach the SQL.
        StringBuilder personIdsBuilder = new StringBuilder();
        for (HouseholdMember householdMember : householdMembers) {
            if (personIdsBuilder.length() > 0) {
                personIdsBuilder.append(",");
            }
            personIdsBuilder.append(householdMember.getPersonId());
        }

        String selection = "person_id IN(" + personIdsBuilder.toString() + ") AND deleted_ind='N'";
        String sortOrder = "person_id ASC, sort_order_index ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.AvailableSignups.CONTENT_URI, PCOContentProvider.AvailableSignups.PROJECTION, selection, null, sortOrder);

        List<AvailableSignup> signups = new ArrayList<>();
        if (moveCursorToFirst(cursor)) {
            while (!cursor.isAfterLast()) {
                AvailableSignup signup = readSignup(cursor);
                signups.add(signup);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        // Stays null when the query found nothing. When rows exist but no member passes the checks
        // below, an empty list is returned instead.
        List<AvailableSignup> finalSignups = null;
        if (signups.size() > 0) {

            finalSignups = new ArrayList<>();

            boolean userOnly = HouseholdMember.isUserOnlyActiveHouseholdMember(loggedInPersonId, householdMembers);

            // Output is grouped in household member order rather than by the query's person_id
            // order.
            for (HouseholdMember householdMember : householdMembers) {
                List<AvailableSignup> memberSignups = new ArrayList<>();
                if (householdMember.isIncludedInFilter() && householdMember.isScheduleManageePermissionAllowed()) {
                    for (AvailableSignup signup : signups) {
                        if (signup.getPersonId() == householdMember.getPersonId()) {

                            // userOnly is computed once for the whole household, so either every
                            // kept signup carries its member's thumbnail URL or each gets null.
                            String thumbnailUrl = userOnly ? null : householdMember.getPhotoThumbnailUrl();
                            signup.setHouseholdMemberPhotoThumbnailUrl(thumbnailUrl);
                            // Flags signups of the current person from the people helper, which is
                            // compared here and may differ from loggedInPersonId.
                            signup.setLoggedInPerson(householdMember.getPersonId() == primaryPCOPersonId);
                            memberSignups.add(signup);
                        }
                    }
                    // Signups that are still available come first
                    Collections.sort(memberSignups, new Comparator<AvailableSignup>() {
                        @Override
                        public int compare(AvailableSignup o1, AvailableSignup o2) {
                            // Arguments are swapped so true sorts before false. Collections.sort
                            // is stable, so within each group the sort_order_index order from the
                            // query is kept.
                            return Boolean.compare(o2.isSignupsAvailable(), o1.isSignupsAvailable());
                        }
                    });
                }
                // Members failing the checks add an empty list and so contribute nothing.
                finalSignups.addAll(memberSignups);
            }
        }

        return finalSignups;
    }

    @Override
    public AvailableSignup readSignup(final Cursor cursor) {
        AvailableSignup signup = new AvailableSignup();
        signup.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        signup.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
        signup.setServiceTypeName(cursor.getString(cursor.getColumnIndexOrThrow("service_type_name")));
        signup.setServiceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("service_type_id")));
        signup.setSignupsAvailable(cursor.getInt(cursor.getColumnIndexOrThrow("signups_available")) != 0);
        signup.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        signup.setOrganizationName(cursor.getString(cursor.getColumnIndexOrThrow("organization_name")));
        return signup;
    }

    @Override
    public Loader<Cursor> createSignupsCursorLoader(final int loggedInPersonId, final Context context) {
        // Only the given person's signups, in the same order as loadSignups: by person, then by
        // stored position.
        String selection = "person_id=? AND deleted_ind='N'";
        String sortOrder = "person_id ASC, sort_order_index ASC";

        // The person id is bound as a selection argument, and CursorLoader runs the query in the
        // background rather than on the calling thread.
        return new CursorLoader(context,  PCOContentProvider.AvailableSignups.CONTENT_URI, PCOContentProvider.AvailableSignups.PROJECTION, selection, new String[]{Integer.toString(loggedInPersonId)}, sortOrder);
    }

}
