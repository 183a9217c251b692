/*
 * Supplies paged Person lists to the paging library for one organization, applying the stored
 * people filter and a set of selected ids. Each page and count is read through PeopleDataHelper.
 * Every create() call builds a new inner data source and keeps only the newest one, so
 * invalidate() reaches only that instance. Each data source rereads the filter on every count and
 * range query. It listens on the filtered-people and people-filter URIs until it is invalidated.
 */
package com.elrinix.pco.content.people.datasources;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.elrinix.pco.content.BaseContentDataSource;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.Person;

import java.util.List;

/**
 * Factory for {@link DataSource} of people, filtered by the stored {@link PeopleFilter}.
 */
public class PeopleWithFilteringDataSourceFactory extends DataSource.Factory<Integer, Person> {

    private final int organizationId;
    private final PeopleDataHelper peopleDataHelper;
    /**
     * Stored by reference, not copied, so later changes the caller makes to this list show up in
     * the next count and range query.
     */
    private List<Integer> selectedIds;
    private final MutableLiveData<Boolean> refreshSignal;
    private final Context context;

    /**
     * The most recent instance returned by create(), or null before the first call.
     */
    private PeopleWithFilteringDataSource dataSource;

    public PeopleWithFilteringDataSourceFactory(int organizationId, PeopleDataHelper peopleDataHelper, MutableLiveData<Boolean> refreshSignal,
                                                List<Integer> selectedIds, Context context) {
        this.organizationId = organizationId;
        this.peopleDataHelper = peopleDataHelper;
        this.refreshSignal = refreshSignal;
        this.selectedIds = selectedIds;
        this.context = context;
    }

    @Override
    public DataSource<Integer, Person> create() {
        // The paging library asks the factory for a new data source after each invalidation. Each
        // call overwrites this reference, so older instances can no longer be reached through
        // invalidate().
        dataSource = new PeopleWithFilteringDataSource(refreshSignal, context);
        return dataSource;
    }

    /**
     * Does nothing until create() has created a data source.
     */
    public void invalidate() {
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }


    /**
     * Non-static, so it reads the factory's organizationId, peopleDataHelper and selectedIds
     * directly instead of taking them as constructor arguments.
     */
    private class PeopleWithFilteringDataSource extends BaseContentDataSource<Person> {

        PeopleWithFilteringDataSource(MutableLiveData<Boolean> refreshSignal, Context context) {
            super(refreshSignal, context);
        }

        private String searchTextOf(PeopleFilter filter) {
            return filter != null ? filter.getSearchText() : null;
        }

        private boolean showArchivedOf(PeopleFilter filter) {
            // A null filter passes null search text and false for show-archived.
            return filter != null ? filter.isShowArchivedPeople() : false;
        }

        @Override
        protected int countTotal() {
            // The filter is fetched on every count rather than cached, so an edited filter takes
            // effect on the next load without rebuilding the factory.
            PeopleFilter peopleFilter = peopleDataHelper.getPeopleFilter(organizationId, context);
            return peopleDataHelper.getPeopleCount(organizationId, searchTextOf(peopleFilter), selectedIds, showArchivedOf(peopleFilter), context);
        }

        @Override
        protected List<Person> queryRange(int totalCount, int totalLoaded) {
            PeopleFilter peopleFilter = peopleDataHelper.getPeopleFilter(organizationId, context);
            return peopleDataHelper.getPeople(organizationId, searchTextOf(peopleFilter), selectedIds, showArchivedOf(peopleFilter), totalCount, totalLoaded, context);
        }

        @Override
        protected void registerObservers() {
            // notifyForDescendants is true, so a change to any sub-URI of either path also reaches
            // the observer.
            context.getContentResolver().registerContentObserver(PCOContentProvider.PeopleWithFiltering.CONTENT_URI, true, observer);
            context.getContentResolver().registerContentObserver(PCOContentProvider.PeopleFilters.CONTENT_URI, true, observer);
        }

        @Override
        protected void onInvalidate() {
            // One unregister call removes the observer from both URIs registered above.
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

}
