/*
 * Contract for organization storage: saving, reading by id or from a cursor, and reading settings
 * of the current organization such as beta status, 24-hour time, time zone, date format, name and
 * legacy id. The two append methods take an operations list so their work can join a caller's
 * batch.
 */
package com.elrinix.pco.content.organization;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.content.organization.loaders.CurrentOrganizationIsBetaLoader;
import com.elrinix.pco.models.organization.Organization;

import java.util.ArrayList;

import androidx.loader.content.Loader;

/**
 * The factory supplies ContentProviderOrganizationDataHelper, built around its own
 * ContentProviderServiceTypesDataHelper. createCurrentOrganizationIsBetaLoader returns a concrete
 * loader class rather than a Loader.
 */
public interface OrganizationDataHelper {

    Loader<Cursor> createOrganizationCursorLoader(int organizationId, Context context);

    void saveOrganization(Organization organization, boolean loadServiceTypes, Context context);

    int getOrganizationLegacyId(Context context);

    Organization getOrganization(int organizationId, Context context);

    void appendOrganizationOperations(Organization organization, ArrayList<ContentProviderOperation> operations, Context context);

    boolean isOrganizationBeta(Context context);

    CurrentOrganizationIsBetaLoader createCurrentOrganizationIsBetaLoader(Context context);

    boolean isOrganizationTwentyFourHourTime(Context context);

    Organization readOrganization(Cursor cursor);

    int getCurrentOrganizationId(Context context);

    String getOrganizationTimeZone(Context context);

    int getOrganizationDateFormat(Context context);

    String getOrganizationName(Context context);

    Organization getCurrentOrganization(Context context);

    /**
     * Takes only an id, so operations for an organization can be queued without a full
     * Organization object.
     */
    void appendOrganizationIdOperations(int organizationId, ArrayList<ContentProviderOperation> operations, Context context);
}
