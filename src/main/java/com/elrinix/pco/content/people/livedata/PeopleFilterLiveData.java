/*
 * Publishes the stored PeopleFilter for one organization, read through PeopleDataHelper on the
 * inherited executor. It watches the people-filters URI and its descendants, so filter edits reach
 * the observer. The helper's result is posted unchanged, null included.
 */
package com.elrinix.pco.content.people.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.PeopleFilter;

public class PeopleFilterLiveData extends BaseContentLiveData<PeopleFilter> {

    private int organizationId;
    private PeopleDataHelper peopleDataHelper;

    public PeopleFilterLiveData(Context context, int organizationId, PeopleDataHelper peopleDataHelper) {
        super(context);
        this.organizationId = organizationId;
        this.peopleDataHelper = peopleDataHelper;
    }

    @Override
    protected void refreshData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeopleFilter peopleFilter = peopleDataHelper.getPeopleFilter(organizationId, context);
                postValueAsync(peopleFilter);
            }
        });
    }

    @Override
    protected void registerObserver() {
        context.getContentResolver().registerContentObserver(
                PCOContentProvider.PeopleFilters.CONTENT_URI,
                true,
                observer);
    }

    @Override
    protected void cancelRefresh() {
        // Detaches the observer from the people-filters URI.
        context.getContentResolver().unregisterContentObserver(observer);
    }

}
