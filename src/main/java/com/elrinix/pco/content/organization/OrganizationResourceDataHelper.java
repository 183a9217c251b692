/*
 * Contract for organization resources: a cursor loader, a count read from a cursor, clearing one
 * organization's resources, and syncing them.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

public interface OrganizationResourceDataHelper {

    Loader<Cursor> createOrganizationResourceLoader(Context context);

    int readResourceCount(Cursor cursor);

    void clearOrganizationResources(int organizationId, Context context);

    void syncOrganizationResources(Context context);
}
