/*
 * Holds the people screen's observable data and forwards load requests. Metadata, organization,
 * filter and paged-people LiveData are created on the first request and then reused, so later
 * calls with other ids or helpers get the first instance. The load and refresh methods only
 * delegate to ApiServiceHelper or the repository. The paged list's data source factory receives
 * isLoading, the same object getLoadingStatus returns, and invalidateDataSource forwards to that
 * factory once it exists.
 */
package com.elrinix.planningcenteronline.people;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.livedata.OrganizationLiveData;
import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.datasources.PeopleWithFilteringDataSourceFactory;
import com.elrinix.pco.content.people.livedata.FilteredPeopleMetadataLiveData;
import com.elrinix.pco.content.people.livedata.PeopleFilterLiveData;
import com.elrinix.pco.models.organization.Organization;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.models.people.Person;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import java.util.List;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

public class PeopleViewModel extends BaseViewModel {

    private final PeopleRepository repository = RepositoryFactory.getInstance().getPeopleRepository();

    private LiveData<PeopleMetadata> metadata;

    /**
     * Passed to the data source factory in getPagedPeople; this class never sets a value itself.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    private LiveData<Organization> organization;

    private LiveData<PeopleFilter> filter;

    private PeopleWithFilteringDataSourceFactory factory;

    private LiveData<PagedList<Person>> pagedPeople;

    public PeopleViewModel(Application application) {
        super(application);
    }

    /**
     * organizationId and dataHelper are used only on the first call.
     */
    public LiveData<PeopleMetadata> getPeopleMetadata(int organizationId, PeopleDataHelper dataHelper) {
        if (metadata == null) {
            metadata = new FilteredPeopleMetadataLiveData(getApplication(), organizationId, dataHelper);
        }
        return metadata;
    }

    public LiveData<Boolean> getLoadingStatus() {
        return isLoading;
    }

    public void loadPeople(int organizationId, ApiServiceHelper helper) {
        // loadPeople and refreshPeople differ only in the last flag passed to loadFilteredPeople, false
        // here and true in refreshPeople.
        helper.loadFilteredPeople(getApplication(), organizationId, true, false);
    }

    public void loadAllPeople(boolean isSync, ApiServiceHelper helper) {
        helper.loadOrganization(getApplication(), isSync, true);
    }

    public LiveData<Organization> getOrganization(int organizationId, OrganizationDataHelper dataHelper) {
        if (organization == null) {
            organization = new OrganizationLiveData(getApplication(), organizationId, dataHelper);
        }
        return organization;
    }

    /**
     * Requests the organization's person custom fields through the helper.
     */
    public void loadOrganization(int organizationId, ApiServiceHelper apiServiceHelper) {
        apiServiceHelper.loadPersonCustomFields(getApplication(), organizationId);
    }

    public LiveData<PeopleFilter> getPeopleFilter(int organizationId, PeopleDataHelper dataHelper) {
        if (this.filter == null) {
            filter = new PeopleFilterLiveData(getApplication(), organizationId, dataHelper);
        }
        return filter;
    }

    /**
     * The factory and the paged list capture organizationId, dataHelper and idsToExclude on the
     * first call, and later arguments are ignored.
     */
    public LiveData<PagedList<Person>> getPagedPeople(int organizationId,
                                                PeopleDataHelper dataHelper, List<Integer> idsToExclude) {

        if (pagedPeople == null) {
            factory = new PeopleWithFilteringDataSourceFactory(organizationId, dataHelper, isLoading, idsToExclude, getApplication());
            // A maxSize of 400 keeps four pages of 100. The paging library requires at least
            // pageSize plus twice the prefetch distance, which defaults to the page size; that is
            // 300 here, so 400 passes.
            pagedPeople = new LivePagedListBuilder<>(factory, new PagedList.Config.Builder().setPageSize(100).setMaxSize(400).build()).build();
        }
        return pagedPeople;
    }

    public void refreshPeople(int organizationId, ApiServiceHelper helper) {
        helper.loadFilteredPeople(getApplication(), organizationId, true, true);
    }

    public void savePeopleFilter(int organizationId, PeopleFilter filter) {
        repository.loadFilteredPeople(organizationId, filter, getApplication());
    }

    /**
     * A null filter is replaced with a new one; otherwise the caller's filter object gets the
     * search text set on it directly before it is saved.
     */
    public void setSearchText(String searchText, int organizationId, PeopleFilter peopleFilter) {
        if (peopleFilter == null) {
            peopleFilter = PeopleFilter.createNewPeopleFilter();
        }
        peopleFilter.setSearchText(searchText);
        savePeopleFilter(organizationId, peopleFilter);
    }

    public void invalidateDataSource() {
        // Does nothing until getPagedPeople has created the factory.
        if (factory != null) {
            factory.invalidate();
        }
    }
}
