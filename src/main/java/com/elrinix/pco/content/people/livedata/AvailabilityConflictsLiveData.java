/*
 * Publishes the availability conflicts of one person in one organization, loaded through
 * AvailabilityConflictsDataHelper. refreshData hands the load to the inherited executor and posts
 * the helper's result unchanged, null included. registerObserver ties the inherited observer to
 * the conflicts URI and its descendants, and cancelRefresh detaches it.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.AvailabilityConflictsDataHelper;
import com.elrinix.pco.models.people.AvailabilityConflict;

import java.util.List;

public class AvailabilityConflictsLiveData extends BaseContentLiveData<List<AvailabilityConflict>> {

    private int organizationId;
    private int personId;
    private AvailabilityConflictsDataHelper availabilityConflictsDataHelper;

    public AvailabilityConflictsLiveData(Context context, int organizationId, int personId,
                                         AvailabilityConflictsDataHelper availabilityConflictsDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.personId = personId;
        this.availabilityConflictsDataHelper = availabilityConflictsDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<AvailabilityConflict> conflicts =
                        availabilityConflictsDataHelper.loadConflicts(organizationId, personId, context);
                postValueAsync(conflicts);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.AvailabilityConflicts.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // A single unregister call detaches the observer from the conflicts URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
