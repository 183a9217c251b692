/*
 * Holds the people list state for the recipient picker so that it outlives configuration changes.
 * A single LiveData of PagedList is built from a PeopleDataSourceFactory, which receives the
 * mutable metadata, loading and current-data-source LiveData so that the data sources it creates
 * can publish into them. Refreshing and filtering both work by invalidating whichever data source
 * the factory last published.
 */
package com.elrinix.planningcenteronline.messaging;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.PeopleDataHelperFactory;
import com.elrinix.pco.datasources.PeopleDataSourceFactory;
import com.elrinix.pco.datasources.PeopleFromServerDataSource;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;

import java.util.List;

public class AddMessageRecipientViewModel extends AndroidViewModel {

    private PeopleDataHelper peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper();

    private PeopleApi peopleApi = ApiFactory.getInstance().getPeopleApi();

    private LiveData<PagedList<Person>> peopleLiveData;

    private PeopleDataSourceFactory dataSourceFactory;

    private MutableLiveData<PeopleMetadata> metadataLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    /**
     * Holds the data source currently feeding the list; invalidation goes through it.
     */
    private MutableLiveData<PeopleFromServerDataSource> dataSourceLiveData = new MutableLiveData<>();

    public AddMessageRecipientViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoading() {
        return loadingLiveData;
    }

    public LiveData<PeopleMetadata> getMetadata() {
        return metadataLiveData;
    }

    /**
     * Builds the pipeline on the first call only, in pages of 100 without placeholders; later
     * calls return the same LiveData and ignore their arguments.
     */
    public LiveData<PagedList<Person>> getPeopleList(List<Integer> idsToExclude, String searchText) {
        if (peopleLiveData == null) {
            dataSourceFactory =
                    new PeopleDataSourceFactory(dataSourceLiveData, metadataLiveData, loadingLiveData, peopleDataHelper, peopleApi, idsToExclude, searchText, getApplication());
            PagedList.Config config = new PagedList.Config.Builder()
                    .setPageSize(100)
                    .setInitialLoadSizeHint(100)
                    .setEnablePlaceholders(false)
                    .build();
            peopleLiveData = new LivePagedListBuilder<>(dataSourceFactory, config).build();
        }
        return peopleLiveData;
    }

    public void invalidateDataSource() {
        // Before any data source has been published there is nothing to invalidate, so this does
        // nothing.
        if (dataSourceLiveData.getValue() != null) {
            dataSourceLiveData.getValue().invalidate();
        }
    }

    public void updateFilter(String searchText) {
        // Before getPeopleList has run there is no factory, so the search text is dropped; after
        // that, only a change the factory accepts triggers a reload.
        if (dataSourceFactory != null) {
            boolean didUpdate = dataSourceFactory.updateSearchText(searchText);
            if (didUpdate) {
                invalidateDataSource();
            }
        }
    }
}
