/*
 * Declares the operations on resource-status records. A record is addressed either by a resource
 * name and id pair or by the Uri that insertResourceStatus returns.
 */
package com.elrinix.pco.content.resources;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import androidx.loader.content.Loader;

public interface ResourcesDataHelper {

    /**
     * The content-provider implementation returns null rather than an empty list when nothing
     * matches.
     */
    public List<ResourceStatus> getResourceStatuses(String resourceName, int resourceId, Context context);

    public abstract void deleteAll(Context context);

    /**
     * Both update methods change one flag on the row at the given Uri and return the number of
     * rows changed.
     */
    public abstract int updateRefreshingFromServer(Uri resourceStatusUri, boolean refreshing, Context context);

    public abstract int deleteByResource(String resourceName, int resourceId, Context context);

    public abstract int deleteByUri(Uri resourceStatusUri , Context context);

    public abstract Loader<Cursor> createCursorLoader(String resourceName, int resourceId, Context context);

    public abstract Uri insertResourceStatus(String resourceName, int resourceId, boolean refreshingFromServer, boolean savingContent, Context context);

    public abstract int updateSavingContent(Uri resourceStatusUri, boolean savingContent, Context context);
}
