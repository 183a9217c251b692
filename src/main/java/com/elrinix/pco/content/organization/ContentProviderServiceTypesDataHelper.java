/*
 * Reads and writes service-type rows through PCOContentProvider.ServiceTypes.CONTENT_URI. Write
 * methods turn a ServiceType, and recursively its child service types, into update operations
 * keyed by organization_id and id. A caller may pass its own operations list so these join a
 * larger batch, or pass null so the method builds a list and applies it with applyBatch itself.
 * The list-saving method first marks every live row of the organization deleted_ind='Y' and then
 * rewrites each given type with deleted_ind='N', so types left out stay soft-deleted. The list and
 * single-row reads filter on deleted_ind='N', map rows through readServiceType and finish with
 * closeCursor.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.elrinix.pco.content.BaseContentProviderDataHelper;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.attachments.AttachmentsDataHelper;
import com.elrinix.pco.content.organization.loaders.ServiceTypeLoader;
import com.elrinix.pco.content.organization.loaders.ServiceTypesByParentIdLoader;
import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public class ContentProviderServiceTypesDataHelper extends BaseContentProviderDataHelper implements ServiceTypesDataHelper {

    private static final String TAG = ContentProviderServiceTypesDataHelper.class.getName();

    /**
     * Collaborators supplied by the constructor. The regular-service-times helper adds to the same
     * operations list in buildServiceTypeSaveOps and saveServiceType, while the attachments, plan
     * note and plan person helpers are used only by saveServiceType.
     */
    private PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper;
    private PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper;
    private AttachmentsDataHelper attachmentsDataHelper;
    private RegularServiceTimesDataHelper regularServiceTimesDataHelper;

    public ContentProviderServiceTypesDataHelper(
            PlanNoteCategoriesDataHelper planNoteCategoriesDataHelper,
            PlanPersonCategoriesDataHelper planPersonCategoriesDataHelper,
            AttachmentsDataHelper attachmentsDataHelper,
            RegularServiceTimesDataHelper regularServiceTimesDataHelper) {
        this.planNoteCategoriesDataHelper = planNoteCategoriesDataHelper;
        this.planPersonCategoriesDataHelper = planPersonCategoriesDataHelper;
        this.attachmentsDataHelper = attachmentsDataHelper;
        this.regularServiceTimesDataHelper = regularServiceTimesDataHelper;
    }

    /**
     * Adds one update for serviceType, matched on organization_id and id, then recurses
     * depth-first into its children. Each child gets full values from buildServiceTypeValues,
     * whatever values the top call received. Example: type 10 with children 11 and 12, where 11
     * has child 13, yields updates in the order 10, 11, 13, 12, so a parent's operation always
     * precedes its descendants'.
     */
    private void appendServiceTypeOperations(ServiceType serviceType, int organizationId, List<ContentProviderOperation> operations, ContentValues serviceTypeValues) {
        // Written into the caller's ContentValues, so the map passed in is changed, and every
        // operation this method adds carries the flag.
        serviceTypeValues.put("service_types.insert_if_needed_key", true);
        String whereClause = "organization_id=? AND id=?";
        String[] whereArgs = {
                Integer.toString(organizationId), Integer.toString(serviceType.getId())
        };
        Uri uri = PCOContentProvider.ServiceTypes.CONTENT_URI;
        addUpdateOperation(operations, uri, whereClause, whereArgs, serviceTypeValues);
        // A null or empty child list ends the recursion.
        if (serviceType.getServiceTypes() != null && serviceType.getServiceTypes().size() != 0) {
            for (ServiceType childServiceType : serviceType.getServiceTypes()) {
                ContentValues childServiceTypeValues = buildServiceTypeValues(childServiceType, organizationId, true);
                appendServiceTypeOperations(childServiceType, organizationId, operations, childServiceTypeValues);
            }
        }
    }

    /**
     * Full column set for one row; includeKey adds organization_id and id, and every call shown
     * passes true. deleted_ind is reset to 'N' so a row marked 'Y' by an earlier sweep is live
     * again after the update.
     */
    private ContentValues buildServiceTypeValues(ServiceType serviceType, int organizationId, boolean includeKey) {
        ContentValues serviceTypeValues = new ContentValues();
        if (includeKey) {
            serviceTypeValues.put("organization_id", organizationId);
            serviceTypeValues.put("id", serviceType.getId());
        }
        serviceTypeValues.put("name", serviceType.getName());
        serviceTypeValues.put("parent_id", serviceType.getParentId());
        serviceTypeValues.put("type", serviceType.getType());
        serviceTypeValues.put("container", serviceType.getContainer());
        serviceTypeValues.put("container_id", serviceType.getContainerId());
        serviceTypeValues.put("sequence", serviceType.getSequence());
        // Stored from a boolean; readServiceType turns it back into one by comparing the stored
        // int with 1.
        serviceTypeValues.put("attachment_types_enabled", serviceType.isAttachmentTypesEnabled());
        serviceTypeValues.put("permissions", serviceType.getPermissions());
        serviceTypeValues.put("frequency", serviceType.getFrequency());
        serviceTypeValues.put("deleted_ind", "N");
        return serviceTypeValues;
    }

    /**
     * Holds only name and deleted_ind besides the optional key, so buildServiceTypeUpdateOps sends
     * no other columns for the top row, while its children still get full values in
     * appendServiceTypeOperations.
     */
    private ContentValues buildServiceTypeNameValues(ServiceType serviceType, int organizationId, boolean includeKey) {
        ContentValues serviceTypeNameValues = new ContentValues();
        if (includeKey) {
            serviceTypeNameValues.put("organization_id", organizationId);
            serviceTypeNameValues.put("id", serviceType.getId());
        }
        serviceTypeNameValues.put("name", serviceType.getName());
        serviceTypeNameValues.put("deleted_ind", "N");
        return serviceTypeNameValues;
    }

    /**
     * Key columns only, so the update that appendServiceTypeIdOperations builds from these values
     * sets no name, data or deleted_ind for the row.
     */
    private ContentValues buildServiceTypeKeyValues(int serviceTypeId, int organizationId) {
        ContentValues serviceTypeKeyValues = new ContentValues();
        serviceTypeKeyValues.put("organization_id", organizationId);
        serviceTypeKeyValues.put("id", serviceTypeId);
        return serviceTypeKeyValues;
    }

    @Override
    public List<ServiceType> getServiceTypesByParentId(int organizationId, int parentId, Context context) {
        List<ServiceType> result = new ArrayList<>();
        String whereClause = "organization_id=? AND parent_id=? AND deleted_ind='N'";
        String[] whereArgs = {Integer.toString(organizationId), Integer.toString(parentId)};
        String sortOrder = "type ASC, sequence ASC, LOWER(name)";

        Uri uri = PCOContentProvider.ServiceTypes.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, PCOContentProvider.ServiceTypes.PROJECTION, whereClause, whereArgs, sortOrder);
        // The loop runs only when moveCursorToFirst reports a first row; readServiceType reads the
        // cursor's current row, so moveToNext must follow each read.
        if (moveCursorToFirst(cursor)) {
            while (!cursor.isAfterLast()) {
                ServiceType serviceType = readServiceType(cursor);
                result.add(serviceType);
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);

        return result;
    }


    @Override
    public Loader<List<ServiceType>> getServiceTypesByParentIdAsync(int organizationId, int parentId, Context context) {
        return new ServiceTypesByParentIdLoader(context, organizationId, parentId, this);
    }

    @Override
    public void buildServiceTypeSaveOps(ServiceType serviceType, int organizationId, ArrayList<ContentProviderOperation> operations, Context context) {
        if (serviceType != null) {
            boolean performOperationsInternal = false;
            if (operations == null) {
                performOperationsInternal = true;
                operations = new ArrayList<>();
            }
            ContentValues serviceTypeValues = buildServiceTypeValues(serviceType, organizationId, true);
            appendServiceTypeOperations(serviceType, organizationId, operations, serviceTypeValues);
            regularServiceTimesDataHelper.saveRegularServiceTimes(serviceType.getRegularServiceTimes(), serviceType.getId(), operations, context);
            // Only a list created here is applied here; a caller-supplied list is left for the
            // caller to apply. Failures are logged and not rethrown, so the caller gets no signal.
            if (performOperationsInternal) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                }
            }
        }
    }

    @Override
    public void buildServiceTypesSaveOps(List<ServiceType> serviceTypes, int organizationId, ArrayList<ContentProviderOperation> operations, Context context) {
        boolean performOperationsInternal = false;
        if(operations == null) {
            operations = new ArrayList<>();
            performOperationsInternal = true;
        }
        if (serviceTypes != null) {
            String whereClause = "organization_id=? AND deleted_ind='N'";
            String[] whereArgs = { Integer.toString(organizationId) };
            ContentValues deleteServiceTypeInvalidateValues = new ContentValues();
            deleteServiceTypeInvalidateValues.put("deleted_ind", "Y");
            // Must be queued before the per-type updates: applyBatch runs operations in list
            // order, so a sweep placed later would also mark the fresh rows deleted. The where
            // clause has no parent filter, so child rows are swept as well and come back only if
            // they appear in some nested child list.
            addUpdateOperation(operations, PCOContentProvider.ServiceTypes.CONTENT_URI, whereClause, whereArgs, deleteServiceTypeInvalidateValues);
            for (ServiceType serviceType : serviceTypes) {
                ContentValues serviceTypeValues = buildServiceTypeValues(serviceType, organizationId, true);
                appendServiceTypeOperations(serviceType, organizationId, operations, serviceTypeValues);
            }
        }

        if (performOperationsInternal) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving service types", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving service types", e);
            }
        }
    }

    @Override
    public void appendServiceTypeIdOperations(int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> operations, Context context) {
        boolean performOperationsInternal = false;
        if (operations == null) {
            performOperationsInternal = true;
            operations = new ArrayList<>();
        }
        ServiceType serviceType = new ServiceType();
        serviceType.setId(serviceTypeId);
        ContentValues serviceTypeKeyValues = buildServiceTypeKeyValues(serviceTypeId, organizationId);
        appendServiceTypeOperations(serviceType, organizationId, operations, serviceTypeKeyValues);
        if(performOperationsInternal) {
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving plan service type", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving plan service type", e);
            }
        }
    }

    @Override
    public void buildServiceTypeUpdateOps(ServiceType serviceType, int organizationId, ArrayList<ContentProviderOperation> operations, Context context) {
        if(serviceType != null) {
            boolean performOperationsInternal = false;
            if (operations == null) {
                performOperationsInternal = true;
                operations = new ArrayList<>();
            }
            ContentValues serviceTypeValues = buildServiceTypeNameValues(serviceType, organizationId, true);
            appendServiceTypeOperations(serviceType, organizationId, operations, serviceTypeValues);
            if(performOperationsInternal) {
                try {
                    context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                } catch (OperationApplicationException e) {
                    Log.e(TAG, "Error saving plan service type", e);
                }
            }
        }
    }

    @Override
    public Loader<ServiceType> getServiceTypeAsync(int serviceTypeId, Context context) {
        return new ServiceTypeLoader(context, serviceTypeId, this);
    }

    @Override
    public ServiceType getServiceType(int serviceTypeId, Context context) {
        ServiceType serviceType = null;

        String whereClause = "id=? AND deleted_ind='N'";
        String[] whereArgs = { Integer.toString(serviceTypeId) };
        Uri uri = PCOContentProvider.ServiceTypes.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, PCOContentProvider.ServiceTypes.PROJECTION, whereClause, whereArgs, null);
        if (moveCursorToFirst(cursor)) {
            serviceType = readServiceType(cursor);
        }
        closeCursor(cursor);

        return serviceType;
    }

    @Override
    public void saveServiceType(ServiceType serviceType, int organizationId, boolean attachments, boolean planPersonCategories,
                                boolean planNoteCategories, Context context) {
        if (serviceType != null) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentValues serviceTypeValues = buildServiceTypeValues(serviceType, organizationId, true);
            appendServiceTypeOperations(serviceType, organizationId, operations, serviceTypeValues);
            regularServiceTimesDataHelper.saveRegularServiceTimes(serviceType.getRegularServiceTimes(), serviceType.getId(), operations, context);
            if (attachments) {
                // Deletion operations for owner "ServiceType" and this id are queued before
                // saveAttachments adds its own, and the batch runs them in that order.
                attachmentsDataHelper.deleteAttachments(serviceType.getId(), "ServiceType",
                        operations, context);
                attachmentsDataHelper.saveAttachments(serviceType.getAttachments(), operations, context);
            }
            try {
                context.getContentResolver().applyBatch(PCOContentProvider.AUTHORITY, operations);
            } catch (RemoteException e) {
                Log.e(TAG, "Error saving service type", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Error saving service type", e);
            }
            // Runs after applyBatch even when it failed, since the failure was only logged; these
            // saves are not part of the batch.
            if (planPersonCategories) {
                planPersonCategoriesDataHelper.savePlanPersonCategories(serviceType.getPlanPersonCategories(), serviceType.getId(), context);
            }
            if (planNoteCategories) {
                planNoteCategoriesDataHelper.savePlanNoteCategories(serviceType.getPlanNoteCategories(), serviceType.getId(), context);
            }
        }
    }

    /**
     * Maps the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException when
     * the projection lacks a column, so a cursor built from a narrower projection fails here.
     * Children, regular service times, attachments and categories are not read.
     */
    public ServiceType readServiceType(Cursor cursor) {
        ServiceType serviceType = new ServiceType();
        serviceType.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        serviceType.setOrganizationId(cursor.getInt(cursor.getColumnIndexOrThrow("organization_id")));
        serviceType.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        serviceType.setParentId(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));
        serviceType.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        serviceType.setContainer(cursor.getString(cursor.getColumnIndexOrThrow("container")));
        serviceType.setContainerId(cursor.getInt(cursor.getColumnIndexOrThrow("container_id")));
        serviceType.setSequence(cursor.getInt(cursor.getColumnIndexOrThrow("sequence")));
        serviceType.setAttachmentTypesEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("attachment_types_enabled")) == 1);
        serviceType.setPermissions(cursor.getString(cursor.getColumnIndexOrThrow("permissions")));
        serviceType.setFrequency(cursor.getString(cursor.getColumnIndexOrThrow("frequency")));
        return serviceType;
    }

    @Override
    public int getServiceTypeCount(int serviceTypeId, Context context) {
        int result = 0;

        String[] columns = { "count(*) AS count" };
        String whereClause = "id=?";
        String[] whereArgs = { Integer.toString(serviceTypeId) };
        Cursor cursor = context.getContentResolver().query(PCOContentProvider.ServiceTypes.CONTENT_URI, columns, whereClause, whereArgs, null);
        if (moveCursorToFirst(cursor)) {
            // Column 0 is the single count(*) AS count value.
            result = cursor.getInt(0);
        }
        closeCursor(cursor);

        return result;
    }
}
