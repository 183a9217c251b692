package com.elrinix.pco.content.organization;

import android.content.Context;
import android.database.Cursor;

import n0.c_2;

/**
 * Only clearOrganizationResources is scoped by organization id. The loader and sync take just a
 * context.
 */
public interface OrganizationResourceDataHelper {

    c_2<Cursor> createOrganizationResourceLoader(Context context);

    int readResourceCount(Cursor cursor);

    void clearOrganizationResources(int organizationId, Context context);

    void syncOrganizationResources(Context context);
}
