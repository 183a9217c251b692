/*
 * Reads, counts, deletes and saves a plan's staffing positions through the app's content provider,
 * mapping each row to a PlanPosition with readPlanPosition and back with toContentValues. The list
 * and count queries skip rows whose deleted_ind is 'Y'. The delete and quantity-update methods
 * match rows by key alone, whatever their deleted_ind. The batch save first flags every active row
 * of the plan as deleted and then rewrites each incoming position with deleted_ind 'N'. Positions
 * missing from the new list therefore stay flagged and drop out of later queries.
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
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.models.plans.PlanPosition;

import java.util.ArrayList;
import java.util.List;

public class ContentProviderPlanPositionsDataHelper extends BaseContentProviderDataHelper implements PlanPositionsDataHelper {
    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = ContentProviderPlanPositionsDataHelper.class.getCanonicalName();

    /**
     * With includeIds false, plan_id and id are left out, so the values would not change a row's
     * key. Every call always sets deleted_ind to 'N', so writing these values also brings a
     * flagged row back into query results.
     */
    private ContentValues toContentValues(PlanPosition planPosition, boolean includeIds) {
        ContentValues cv = new ContentValues();
        if (includeIds) {
            cv.put("plan_id", planPosition.getPlanId());
            cv.put("id", planPosition.getId());
        }
        cv.put("category_schedule_to", planPosition.getCategoryScheduleTo());
        cv.put("position", planPosition.getPosition());
        cv.put("quantity", planPosition.getQuantity());
        cv.put("category_id", planPosition.getCategoryId());
        cv.put("category_name", planPosition.getCategoryName());
        cv.put("category_sequence", planPosition.getCategorySequence());
        cv.put("time_id", planPosition.getTimeId());
        cv.put("category_position_id", planPosition.getCategoryPositionId());
        cv.put("deleted_ind", "N");
        return cv;
    }


    /**
     * Returns null, not an empty list, when the cursor has no first row. Rows are ordered by
     * category_sequence, then category name ignoring case, then position name.
     */
    @Override
    public List<PlanPosition> getPlanPositions(int planId, Context context) {
        List<PlanPosition> planPositions = null;

        String[] selectionArgs = new String[] {
                Integer.toString(planId)
        };

        Cursor planPositionsCursor = context.getContentResolver().query(PCOContentProvider.PlanPositions.CONTENT_URI,
                PCOContentProvider.PlanPositions.PROJECTION,
                "plan_id=? AND deleted_ind='N'",
                selectionArgs,
                "category_sequence ASC, LOWER(category_name), position ASC");

        if (moveCursorToFirst(planPositionsCursor)) {
            planPositions = new ArrayList<PlanPosition>();
            while (!planPositionsCursor.isAfterLast()) {
                PlanPosition planPosition = readPlanPosition(planPositionsCursor);
                planPositions.add(planPosition);
                planPositionsCursor.moveToNext();
            }
        }
        closeCursor(planPositionsCursor);

        return planPositions;
    }

    /**
     * Same as getPlanPositions but narrowed to one category and one exact position name; still
     * null when nothing matches.
     */
    @Override
    public List<PlanPosition> getPlanPositionsByType(int planId, int categoryId, String positionName, Context context) {
        List<PlanPosition> planPositions = null;

        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(categoryId),
                positionName
        };

        Cursor planPositionsCursor = context.getContentResolver().query(PCOContentProvider.PlanPositions.CONTENT_URI,
                PCOContentProvider.PlanPositions.PROJECTION,
                "plan_id=? AND category_id=? AND position=? AND deleted_ind='N'",
                selectionArgs,
                "category_sequence ASC, LOWER(category_name), position ASC");

        if (moveCursorToFirst(planPositionsCursor)) {
            planPositions = new ArrayList<PlanPosition>();
            while (!planPositionsCursor.isAfterLast()) {
                PlanPosition planPosition = readPlanPosition(planPositionsCursor);
                planPositions.add(planPosition);
                planPositionsCursor.moveToNext();
            }
        }
        closeCursor(planPositionsCursor);

        return planPositions;
    }

    /**
     * Adds time_id to the filter of getPlanPositionsByType, so it matches a single position name
     * within one category and one time.
     */
    @Override
    public List<PlanPosition> getPlanPositionsByName(int planId, int categoryId, String positionName, int timeId, Context context) {
        List<PlanPosition> planPositions = null;

        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(categoryId),
                positionName,
                Integer.toString(timeId)
        };

        Cursor planPositionsCursor = context.getContentResolver().query(PCOContentProvider.PlanPositions.CONTENT_URI,
                PCOContentProvider.PlanPositions.PROJECTION,
                "plan_id=? AND category_id=? AND position=? AND time_id=? AND deleted_ind='N'",
                selectionArgs,
                "category_sequence ASC, LOWER(category_name), position ASC");

        if (moveCursorToFirst(planPositionsCursor)) {
            planPositions = new ArrayList<PlanPosition>();
            while (!planPositionsCursor.isAfterLast()) {
                PlanPosition planPosition = readPlanPosition(planPositionsCursor);
                planPositions.add(planPosition);
                planPositionsCursor.moveToNext();
            }
        }
        closeCursor(planPositionsCursor);

        return planPositions;
    }

    /**
     * Physically deletes the matching row and returns the resolver's count of removed rows,
     * typically 0 or 1 for a plan_id/id pair. Unlike the reads, the filter ignores deleted_ind, so
     * flagged rows are removed too.
     */
    @Override
    public int deletePlanPosition(int planId, int planPositionId, Context context) {
        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(planPositionId)
        };

        return context.getContentResolver().delete(PCOContentProvider.PlanPositions.CONTENT_URI,
                "plan_id=? AND id=?",
                selectionArgs);
    }

    /**
     * Deletes every row of this plan, category and position name across all times, flagged or not,
     * and returns how many went.
     */
    @Override
    public int deletePlanPositions(int planId, int categoryId, String positionName, Context context) {
        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(categoryId),
                positionName
        };

        int count = context.getContentResolver().delete(PCOContentProvider.PlanPositions.CONTENT_URI,
                "plan_id=? AND category_id=? AND position=?",
                selectionArgs);

        return count;
    }

    /**
     * The selection arguments follow the order of the placeholders: plan, category, time, then
     * position.
     */
    @Override
    public int deletePlanPositionsForTime(int planId, int categoryId, int timeId, String positionName, Context context) {
        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(categoryId),
                Integer.toString(timeId),
                positionName
        };

        int count = context.getContentResolver().delete(PCOContentProvider.PlanPositions.CONTENT_URI,
                "plan_id=? AND category_id=? AND time_id=? AND position=?",
                selectionArgs);

        return count;
    }


    /**
     * Adds up the quantity column rather than counting rows. For example, two active rows with
     * quantities 2 and 3 give 5. Returns 0 when no row matches.
     */
    @Override
    public int countPlanPositions(int planId, int categoryId, Context context) {
        int currentPositionCount = 0;

        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(categoryId)
        };

        Cursor planPositionCountCursor = context.getContentResolver().query(PCOContentProvider.PlanPositions.CONTENT_URI,
                PCOContentProvider.PlanPositions.PROJECTION,
                "plan_id=? AND category_id=? AND deleted_ind='N'",
                selectionArgs,
                "category_sequence ASC, LOWER(category_name), position ASC");

        // Each row adds its quantity through readQuantity, which throws if the projection lacks a
        // quantity column.
        if (moveCursorToFirst(planPositionCountCursor) ) {
            while(!planPositionCountCursor.isAfterLast()) {
                currentPositionCount += readQuantity(planPositionCountCursor);

                planPositionCountCursor.moveToNext();
            }
        }

        closeCursor(planPositionCountCursor);

        return currentPositionCount;
    }

    /**
     * Changes only the quantity column of the row keyed by plan_id and id, and returns the
     * resolver's updated-row count. deleted_ind is left as it was, so a flagged row stays flagged.
     */
    @Override
    public int updatePlanPositionQuantity(int planId, int planPositionId, int quantity, Context context) {
        String[] updateArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(planPositionId)
        };

        ContentValues updateValues = new ContentValues();
        updateValues.put("quantity", quantity);

       return context.getContentResolver().update(PCOContentProvider.PlanPositions.CONTENT_URI,
                updateValues,
                "plan_id=? AND id=?",
                updateArgs);

    }


    /**
     * Like countPlanPositions but limited to one time_id; it sums quantities and is 0 when nothing
     * matches.
     */
    @Override
    public int countPlanPositionsForTeam(int planId, int categoryId, int timeId, Context context) {
        int currentPositionCount = 0;

        String[] selectionArgs = new String[] {
                Integer.toString(planId),
                Integer.toString(categoryId),
                Integer.toString(timeId)
        };

        Cursor planPositionCountCursor = context.getContentResolver().query(PCOContentProvider.PlanPositions.CONTENT_URI,
                PCOContentProvider.PlanPositions.PROJECTION,
                "plan_id=? AND category_id=? AND time_id=? AND deleted_ind='N'",
                selectionArgs,
                "category_sequence ASC, LOWER(category_name), position ASC");

        if (moveCursorToFirst(planPositionCountCursor) ) {
            while(!planPositionCountCursor.isAfterLast()) {
                currentPositionCount += readQuantity(planPositionCountCursor);

                planPositionCountCursor.moveToNext();
            }
        }

        closeCursor(planPositionCountCursor);

        return currentPositionCount;
    }

    /**
     * A null positions list does nothing at all, so existing rows are not flagged. An empty list
     * still flags every active row of the plan.
     */
    @Override
    public void savePlanPositionsBatch(List<PlanPosition> positions, int planId, int serviceTypeId, int organizationId,
                                       ArrayList<ContentProviderOperation> batch, ServiceTypesDataHelper serviceTypesDataHelper, PlansDataHelper plansDataHelper, Context context) {

        if (positions != null) {
            boolean commitBatch = false;
            // With no caller batch, the method builds and applies its own. With a caller batch, it
            // only appends operations and the caller must apply them.
            if (batch == null) {
                commitBatch = true;
                batch = new ArrayList<ContentProviderOperation>();
            }

            // first mark all positions as deleted
            String[] deleteWhereArgs = new String[] {
                    Integer.toString(planId)
            };

            ContentValues deletedValues = new ContentValues();
            deletedValues.put("deleted_ind", "Y");

            // This flagging must come before the per-position writes. The batch runs in order, and
            // the later writes reset deleted_ind to 'N' for positions still present. Reversed,
            // every saved position would end up flagged.
            addUpdateOperation(batch,
                    PCOContentProvider.PlanPositions.CONTENT_URI,
                    "plan_id=? AND deleted_ind='N'",
                    deleteWhereArgs,
                    deletedValues);

            // Service type and plan operations go into the same batch, so when this method owns
            // the batch they are applied together with the position rows.
            serviceTypesDataHelper.appendServiceTypeIdOperations(serviceTypeId, organizationId, batch, context);


            plansDataHelper.addPlanOperations(planId, serviceTypeId, batch, context);

            // then save the retrieved plan positions
            for (PlanPosition positionsToSave : positions) {
                // The positions come from this plan's team info, which carries no plan link.
                positionsToSave.setPlanId(planId);
                // setPlanId above changes the caller's PlanPosition objects, and includeIds makes
                // the row carry that plan_id and the position id.
                ContentValues cv = toContentValues(positionsToSave, true);

                // Sets the plan_positions.insert_if_needed_key entry, which is passed to the
                // provider alongside the row values.
                cv.put("plan_positions.insert_if_needed_key", true);

                // The key is the position's plan id (the planId parameter) and its own id.
                String[] selectionArgs = new String[] {
                        Integer.toString(positionsToSave.getPlanId()),
                        Integer.toString(positionsToSave.getId())
                };

                addUpdateOperation(batch,
                        PCOContentProvider.PlanPositions.CONTENT_URI,
                        "plan_id=? AND id=?",
                        selectionArgs,
                        cv);
            }

            // Failures are logged and swallowed, so the caller gets no signal that the save did
            // not happen.
            if (commitBatch) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
                }  catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan positions", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan positions", e);
                }
            }
        }
    }

    /**
     * Writes one position keyed by its own plan id and id in a one-operation batch applied at
     * once. No flagging pass runs first, so other positions of the plan are untouched.
     */
    @Override
    public void savePlanPosition(PlanPosition planPosition, Context context) {
        if (planPosition != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentValues positionCV = toContentValues(planPosition, true);
            positionCV.put("plan_positions.insert_if_needed_key", true);

            String[] selectionArgs = new String[] {
                    Integer.toString(planPosition.getPlanId()),
                    Integer.toString(planPosition.getId())
            };

            addUpdateOperation(batch,
                    PCOContentProvider.PlanPositions.CONTENT_URI,
                    "plan_id=? AND id=?",
                    selectionArgs,
                    positionCV);

            // As in the batch save, RemoteException and OperationApplicationException are only
            // logged.
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, batch);
            }  catch (RemoteException e) {
                Log.e(TAG, "Error saving plan position", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan position", e);
            }
        }

    }


    /**
     * Builds a PlanPosition from the cursor's current row without moving the cursor.
     * getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks any of these
     * columns.
     */
    public PlanPosition readPlanPosition(Cursor cursor) {
        PlanPosition planPosition = new PlanPosition();
        planPosition.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        planPosition.setPlanId(cursor.getInt(cursor.getColumnIndexOrThrow("plan_id")));
        planPosition.setCategoryScheduleTo(cursor.getString(cursor.getColumnIndexOrThrow("category_schedule_to")));
        planPosition.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
        planPosition.setQuantity(cursor.getInt(cursor.getColumnIndexOrThrow("quantity")));
        planPosition.setCategoryId(cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
        planPosition.setCategoryName(cursor.getString(cursor.getColumnIndexOrThrow("category_name")));
        planPosition.setCategorySequence(cursor.getInt(cursor.getColumnIndexOrThrow("category_sequence")));
        planPosition.setTimeId(cursor.getInt(cursor.getColumnIndexOrThrow("time_id")));
        planPosition.setCategoryPositionId(cursor.getInt(cursor.getColumnIndexOrThrow("category_position_id")));

        return planPosition;
    }

    /**
     * Reads only the quantity of the current row, for the count methods.
     */
    public int readQuantity(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
    }






}
