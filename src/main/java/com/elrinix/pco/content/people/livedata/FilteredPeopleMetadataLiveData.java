/*
 * Publishes PeopleMetadata for one organization as computed by
 * PeopleDataHelper.getFilteredPeopleMetadata, loaded on the inherited executor. Unlike the sibling
 * classes, which observe whole tables, this one observes a URI specific to the organization.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.PeopleMetadata;

public class FilteredPeopleMetadataLiveData extends BaseContentLiveData<PeopleMetadata> {

    private int organizationId;
    private PeopleDataHelper peopleDataHelper;

    public FilteredPeopleMetadataLiveData(Context context, int organizationId,
                                 PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeopleMetadata peopleMetadata = peopleDataHelper.getFilteredPeopleMetadata(organizationId, context);
                postValueAsync(peopleMetadata);
            }
        });
    }

    @Override
    protected void registerObserver() {
        // The organization id is appended as a path segment, so for organization 42 the observer
        // sits on FILTERED_PEOPLE_METADATA/42 and its descendants, not on the base path.
        context.getContentResolver().registerContentObserver(PeopleDataHelper.FILTERED_PEOPLE_METADATA
                .buildUpon()
                .appendPath(String.valueOf(organizationId))
                .build(),
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // Detaches the observer from the organization-specific metadata URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
