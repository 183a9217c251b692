/*
 * Stores and reads team leaders for one scope of organization, service type and plan person
 * category through PCOContentProvider.TeamLeaders.CONTENT_URI. saveTeamLeaders soft-deletes every
 * live leader in the scope, then updates each given leader, keyed also by team_leader_id, with
 * deleted_ind='N' and its list position as sort_order_index. It also saves each leader's person
 * through the PeopleDataHelper it is given. getTeamLeaders reads live leaders back in that stored
 * order.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.organization.TeamLeader;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderTeamLeadersDataHelper extends BaseContentProviderDataHelper implements TeamLeadersDataHelper {

    private static final String TAG = ContentProviderTeamLeadersDataHelper.class.getSimpleName();

    /**
     * The leader id is read as a string while person_id is an int; each send_responses flag is
     * true for any nonzero value.
     */
    private TeamLeader readTeamLeader(Cursor cursor) {
        TeamLeader teamLeader = new TeamLeader();
        teamLeader.setId(cursor.getString(cursor.getColumnIndexOrThrow("team_leader_id")));
        teamLeader.setPersonId(cursor.getInt(cursor.getColumnIndexOrThrow("person_id")));
        teamLeader.setSendResponsesForAccepts(cursor.getInt(cursor.getColumnIndexOrThrow("send_responses_for_accepts")) == 0 ? false : true);
        teamLeader.setSendResponsesForBlockouts(cursor.getInt(cursor.getColumnIndexOrThrow("send_responses_for_blockouts")) == 0 ? false : true);
        teamLeader.setSendResponsesForDeclines(cursor.getInt(cursor.getColumnIndexOrThrow("send_responses_for_declines")) == 0 ? false : true);
        return teamLeader;
    }

    /**
     * sequence becomes sort_order_index; deleted_ind 'N' revives a row that the sweep in
     * saveTeamLeaders marked 'Y'.
     */
    private ContentValues buildTeamLeaderValues(int organizationId, int serviceTypeId, int planPersonCategoryId, int sequence, TeamLeader teamLeader) {
        ContentValues teamLeaderValues = new ContentValues();
        teamLeaderValues.put("organization_id", organizationId);
        teamLeaderValues.put("service_type_id", serviceTypeId);
        teamLeaderValues.put("plan_person_category_id", planPersonCategoryId);
        teamLeaderValues.put("team_leader_id", teamLeader.getId());
        teamLeaderValues.put("person_id", teamLeader.getPersonId());
        teamLeaderValues.put("send_responses_for_accepts", teamLeader.isSendResponsesForAccepts());
        teamLeaderValues.put("send_responses_for_blockouts", teamLeader.isSendResponsesForBlockouts());
        teamLeaderValues.put("send_responses_for_declines", teamLeader.isSendResponsesForDeclines());
        teamLeaderValues.put("sort_order_index", sequence);
        teamLeaderValues.put("deleted_ind", "N");
        return teamLeaderValues;
    }

    @Override
    public void saveTeamLeaders(int organizationId, int serviceTypeId, int planPersonCategoryId, List<TeamLeader> teamLeaders, PeopleDataHelper peopleDataHelper, Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (teamLeaders != null) {
            String whereClause = "organization_id=? AND service_type_id=? AND plan_person_category_id=? AND deleted_ind='N'";

            String[] whereArgs = {
                    Integer.toString(organizationId),
                    Integer.toString(serviceTypeId),
                    Integer.toString(planPersonCategoryId)
            };

            ContentValues deleteTeamLeaderInvalidateValues = new ContentValues();
            deleteTeamLeaderInvalidateValues.put("deleted_ind", "Y");
            // Queued before the per-leader updates because applyBatch runs operations in list
            // order; placed after them, it would also mark the fresh rows deleted.
            addUpdateOperation(operations, PCOContentProvider.TeamLeaders.CONTENT_URI, whereClause, whereArgs, deleteTeamLeaderInvalidateValues);

            int seq = 0;
            for (TeamLeader teamLeader : teamLeaders) {
                // team_leader_id joins the scope columns so each update matches only that leader's
                // row.
                String upsertWhereClause = "organization_id=? AND service_type_id=? AND plan_person_category_id=? AND team_leader_id=?";

                String[] upsertWhereArgs = {
                        Integer.toString(organizationId),
                        Integer.toString(serviceTypeId),
                        Integer.toString(planPersonCategoryId),
                        teamLeader.getId()
                };
                ContentValues teamLeaderValues = buildTeamLeaderValues(organizationId, serviceTypeId, planPersonCategoryId, seq, teamLeader);
                // Flag added on top of the built values for each leader's update.
                teamLeaderValues.put("team_leaders.insert_if_needed_key", true);
                addUpdateOperation(operations, PCOContentProvider.TeamLeaders.CONTENT_URI, upsertWhereClause, upsertWhereArgs, teamLeaderValues);
                peopleDataHelper.savePerson(teamLeader.getPerson(), organizationId, true, false, false, context);
                seq++;
            }
        }
        // Failures are logged and not rethrown.
        try {
            context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
        } catch (RemoteException e) {
            Log.e(TAG, "Error saving team leaders", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error saving team leaders", e);
        }
    }

    @Override
    public List<TeamLeader> getTeamLeaders(int organizationId, int serviceTypeId, int planPersonCategoryId, Context context) {
        List<TeamLeader> teamLeaders = null;

        String whereClause = "organization_id=? AND service_type_id=? AND plan_person_category_id=? AND deleted_ind='N'";

        String[] whereArgs = {
                Integer.toString(organizationId),
                Integer.toString(serviceTypeId),
                Integer.toString(planPersonCategoryId)
        };

        String sortOrder = "sort_order_index ASC";

        Cursor cursor = context.getContentResolver().query(PCOContentProvider.TeamLeaders.CONTENT_URI, PCOContentProvider.TeamLeaders.PROJECTION, whereClause, whereArgs, sortOrder);
        if (moveCursorToFirst(cursor)) {
            teamLeaders = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                TeamLeader teamLeader = readTeamLeader(cursor);
                teamLeaders.add(teamLeader);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return teamLeaders;
    }
}
