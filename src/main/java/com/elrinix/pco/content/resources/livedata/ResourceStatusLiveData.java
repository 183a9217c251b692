/*
 * Exposes the resource status rows for one owner, given as a type string and an integer id, as
 * live data of a list. refreshData runs the lookup through dataHelper on the inherited executor
 * and posts the list. registerObserver and cancelRefresh attach and detach the inherited content
 * observer on the resource status URI.
 */
package com.elrinix.pco.content.resources.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.resources.ResourceStatus;
import com.elrinix.pco.content.resources.ResourcesDataHelper;

import java.util.List;

public class ResourceStatusLiveData extends BaseContentLiveData<List<ResourceStatus>> {

    private String ownerType;
    private int ownerId;
    private ResourcesDataHelper dataHelper;

    public ResourceStatusLiveData(Context context, String ownerType, int ownerId,
                                  ResourcesDataHelper dataHelper) {
        super(context);
        this.ownerType = ownerType;
        this.ownerId = ownerId;
        this.dataHelper = dataHelper;
    }

    @Override
    protected void refreshData() {
        // The query runs on the executor instead of the calling thread, so the result is handed
        // back with postValueAsync rather than set directly.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ResourceStatus> resourceStatuses = dataHelper.getResourceStatuses(ownerType, ownerId, context);
                postValueAsync(resourceStatuses);
            }
        });

    }

    @Override
    protected void registerObserver() {
        // Passing true as notifyForDescendants means changes to any URI beneath CONTENT_URI also
        // reach the observer, not just the base URI.
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.ResourceStatus.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
