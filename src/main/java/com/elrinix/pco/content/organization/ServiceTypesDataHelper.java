/*
 * Declares lookups of service types by id, by parent and as a count, plus two ways to persist
 * them. The build and append methods add ContentProviderOperation entries to a caller-supplied
 * list, while saveServiceType takes flags for the related attachments, plan person categories and
 * plan note categories.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.organization.ServiceType;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public interface ServiceTypesDataHelper {
    List<ServiceType> getServiceTypesByParentId(int organizationId, int parentId, Context context);
    Loader<List<ServiceType>> getServiceTypesByParentIdAsync(int organizationId, int parentId, Context context);
    /**
     * These four ops methods share one shape: they return nothing and append to ops, so several
     * calls can fill one list.
     */
    void buildServiceTypeSaveOps(ServiceType serviceType, int organizationId, ArrayList<ContentProviderOperation> ops, Context context);
    void buildServiceTypesSaveOps(List<ServiceType> serviceTypes, int organizationId, ArrayList<ContentProviderOperation> ops, Context context);
    void appendServiceTypeIdOperations(int serviceTypeId, int organizationId, ArrayList<ContentProviderOperation> ops, Context context);
    void buildServiceTypeUpdateOps(ServiceType serviceType, int organizationId, ArrayList<ContentProviderOperation> ops, Context context);
    Loader<ServiceType> getServiceTypeAsync(int serviceTypeId, Context context);
    ServiceType getServiceType(int serviceTypeId, Context context);
    void saveServiceType(ServiceType serviceType, int organizationId, boolean attachments, boolean planPersonCategories, boolean planNoteCategories, Context context);
    int getServiceTypeCount(int serviceTypeId, Context context);
}
