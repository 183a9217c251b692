/*
 * Stores each plan time's split-team attributes, plus the regular service time ids each attribute
 * includes, through the content provider using soft deletes. Saving queues operations into a
 * caller-supplied batch and never applies it itself. Each save marks the current live rows 'Y',
 * then upserts the new rows with 'N'. Reading queries the live attributes of a plan time and, on
 * request, runs one more query per attribute to attach its included service time ids.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.models.plans.MinistryTimeSplitTeamsAttributes;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderMinistryTimeSplitTeamsAttributesDataHelper extends BaseContentProviderDataHelper implements MinistryTimeSplitTeamsAttributesDataHelper {

    /**
     * Operations are only appended to `ops`, which is never created or applied here, so the caller
     * must pass a list and apply the batch.
     */
    @Override
    public void saveSplitTeamsAttributes(
            List<MinistryTimeSplitTeamsAttributes> splitTeamsAttributesList,
            int planTimeId,
            ArrayList<ContentProviderOperation> ops,
            boolean includeRegularServiceTimes,
            Context context
    ) {

        // Delete old data & insert new
        String[] spTeamsAttr = {Integer.toString(planTimeId)};

        ContentValues deleteAttributesValues = new ContentValues();
        deleteAttributesValues.put("deleted_ind", "Y");

        // Only rows still 'N' for this plan time are marked. This must precede the upserts so that
        // the rows they write stay live.
        addUpdateOperation(
                ops,
                PCOContentProvider.PlanTimeMinistryTimeSplitTeamsAttributes.CONTENT_URI,
                "plan_time_id=? AND "
                        + "deleted_ind='N'",
                spTeamsAttr,
                deleteAttributesValues
        );

        // For a null or empty list, only the soft delete is queued, so every attribute of the plan
        // time ends up deleted.
        if (splitTeamsAttributesList != null && splitTeamsAttributesList.size() > 0) {
            for (MinistryTimeSplitTeamsAttributes attributes : splitTeamsAttributesList) {
                ContentValues attributeContentValues = new ContentValues();
                attributeContentValues.put("id", attributes.getId());
                attributeContentValues.put("plan_time_id", planTimeId);
                attributeContentValues.put("team_id", attributes.getTeamId());
                attributeContentValues.put("assigned_to", attributes.getAssignedTo());
                attributeContentValues.put("deleted_ind", "N");
                attributeContentValues.put("plan_time_ministry_time_split_teams_attributes.insert_if_needed_key", true);
                String[] selectionArgs = {Integer.toString(planTimeId), Integer.toString(attributes.getId())};
                // The match is on the pair (plan_time_id, id), so the same attribute id under
                // another plan time is a separate row.
                addUpdateOperation(
                        ops,
                        PCOContentProvider.PlanTimeMinistryTimeSplitTeamsAttributes.CONTENT_URI,
                        "plan_time_id=? AND " +
                                "id=?",
                        selectionArgs,
                        attributeContentValues
                );

                // When the flag is false, existing included service time rows for each attribute
                // are left untouched rather than cleared.
                if (includeRegularServiceTimes) {
                    saveIncludedRegularServiceTimeIds(
                            attributes.getIncludedRegularServiceTimes(),
                            attributes.getId(),
                            ops,
                            context
                    );
                }
            }
        }
    }

    /**
     * Reads a single column from the current row and returns it boxed.
     */
    public Integer cursorToIncludedRegularServiceTimeId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("included_regular_service_time_id"));
    }

    /**
     * Fills only the scalar fields. The included service times are attached separately by
     * `getSplitTeamsAttributes`.
     */
    public MinistryTimeSplitTeamsAttributes cursorToMinistryTimeSplitTeamsAttributes(Cursor cursor) {
        MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes = new MinistryTimeSplitTeamsAttributes ();
        ministryTimeSplitTeamsAttributes.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        ministryTimeSplitTeamsAttributes.setTimeId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_time_id")));
        ministryTimeSplitTeamsAttributes.setTeamId(cursor.getInt(cursor.getColumnIndexOrThrow("team_id")));
        ministryTimeSplitTeamsAttributes.setAssignedTo(cursor.getString(cursor.getColumnIndexOrThrow("assigned_to")));
        return ministryTimeSplitTeamsAttributes;
    }

    /**
     * Returns the live included service time ids of one attribute, or null when it has none.
     */
    public List<Integer> getIncludedRegularServiceTimeIds(
            int splitTeamsAttributeId,
            Context context
    ) {
        String[] selArgs = {Integer.toString(splitTeamsAttributeId)};
        Cursor includedRegularServiceTimeIdsCursor = context.getContentResolver().query(
                PCOContentProvider.PlanTimeIncludedRegularServiceTimeIds.CONTENT_URI,
                PCOContentProvider.PlanTimeIncludedRegularServiceTimeIds.PROJECTION,
                "ministry_time_split_teams_attribute_id=? AND " +
                        "deleted_ind='N'",
                selArgs,
                null
        );
        List<Integer> includedRegularServiceTimeIds = null;
        if (moveCursorToFirst(includedRegularServiceTimeIdsCursor)) {
            includedRegularServiceTimeIds = new ArrayList<>();
            while (!includedRegularServiceTimeIdsCursor.isAfterLast()) {
                Integer rstId = cursorToIncludedRegularServiceTimeId(includedRegularServiceTimeIdsCursor);
                includedRegularServiceTimeIds.add(rstId);
                includedRegularServiceTimeIdsCursor.moveToNext();
            }
        }
        closeCursor(includedRegularServiceTimeIdsCursor);
        return includedRegularServiceTimeIds;
    }

    /**
     * Uses the same mark-then-upsert pattern, keyed on (attribute id, service time id). Example:
     * attribute 4 holds ids 1 and 2 and the new list is 2 and 3. Rows 1 and 2 are marked 'Y', row
     * 2 is set back to 'N', and row 3 is written. Only 2 and 3 are live afterwards.
     */
    public void saveIncludedRegularServiceTimeIds(
            List<Integer> includedRegularServiceTimeIds,
            int splitTeamsAttributeId,
            ArrayList<ContentProviderOperation> ops,
            Context context
    ) {
        String[] selArgs = {Integer.toString(splitTeamsAttributeId)};
        ContentValues valuesMarkDeleted = new ContentValues();
        valuesMarkDeleted.put("deleted_ind", "Y");
        addUpdateOperation(
                ops,
                PCOContentProvider.PlanTimeIncludedRegularServiceTimeIds.CONTENT_URI,
                "ministry_time_split_teams_attribute_id=? AND " +
                        "deleted_ind='N'",
                selArgs,
                valuesMarkDeleted
        );
        // A null or empty list leaves only the soft delete queued, which clears every included id
        // of the attribute.
        if (includedRegularServiceTimeIds != null && includedRegularServiceTimeIds.size() > 0) {
            for (Integer rstId : includedRegularServiceTimeIds) {
                ContentValues inserts = new ContentValues();
                inserts.put("ministry_time_split_teams_attribute_id", splitTeamsAttributeId);
                inserts.put("included_regular_service_time_id", rstId);
                inserts.put("deleted_ind", "N");
                inserts.put("plan_time_included_regular_service_time_ids.insert_if_needed_key", true);
                // A null element in the list throws `NullPointerException` at `intValue()`.
                String[] selectionArgs = {Integer.toString(splitTeamsAttributeId), Integer.toString(rstId.intValue())};
                addUpdateOperation(
                        ops,
                        PCOContentProvider.PlanTimeIncludedRegularServiceTimeIds.CONTENT_URI,
                        "ministry_time_split_teams_attribute_id=? AND " +
                                "included_regular_service_time_id=?",
                        selectionArgs,
                        inserts
                );
            }
        }
    }

    @Override
    public List<MinistryTimeSplitTeamsAttributes> getSplitTeamsAttributes(
            int planTimeId,
            boolean includeRegularServiceTimes,
            Context context
    ) {
        // Only live rows of the plan time are read, and the result stays null when there are none.
        String[] selArgs = {Integer.toString(planTimeId)};
        Cursor splitTeamsAttrsCursor = context.getContentResolver().query(
                PCOContentProvider.PlanTimeMinistryTimeSplitTeamsAttributes.CONTENT_URI,
                PCOContentProvider.PlanTimeMinistryTimeSplitTeamsAttributes.PROJECTION,
                "plan_time_id=? AND " +
                        "deleted_ind='N'",
                selArgs,
                null
        );
        List<MinistryTimeSplitTeamsAttributes> ministryTimeSplitTeamsAttributeses = null;
        if (moveCursorToFirst(splitTeamsAttrsCursor)) {
            ministryTimeSplitTeamsAttributeses = new ArrayList<MinistryTimeSplitTeamsAttributes>();
            while (!splitTeamsAttrsCursor.isAfterLast()) {
                MinistryTimeSplitTeamsAttributes ministryTimeSplitTeamsAttributes = cursorToMinistryTimeSplitTeamsAttributes (splitTeamsAttrsCursor);
                ministryTimeSplitTeamsAttributeses.add(ministryTimeSplitTeamsAttributes);
                splitTeamsAttrsCursor.moveToNext();
            }
        }
        closeCursor(splitTeamsAttrsCursor);
        // Each attribute costs one extra query. An attribute with no included ids receives null
        // rather than an empty list.
        if (includeRegularServiceTimes && ministryTimeSplitTeamsAttributeses != null) {
            for (MinistryTimeSplitTeamsAttributes attributes : ministryTimeSplitTeamsAttributeses) {
                attributes.setIncludedRegularServiceTimes(
                        getIncludedRegularServiceTimeIds(attributes.getId(), context)
                );

            }
        }
        return ministryTimeSplitTeamsAttributeses;
    }

}
