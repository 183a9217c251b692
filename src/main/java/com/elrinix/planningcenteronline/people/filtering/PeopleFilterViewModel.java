/*
 * Gives the people filter screen its filter and its filtered-people metadata as LiveData, and
 * passes clear and save requests to the people repository from RepositoryFactory. Each LiveData is
 * created on the first call to its getter and cached for the life of the ViewModel.
 */
package com.elrinix.planningcenteronline.people.filtering;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.people.PeopleDataHelper;
import com.elrinix.pco.content.people.livedata.FilteredPeopleMetadataLiveData;
import com.elrinix.pco.content.people.livedata.PeopleFilterLiveData;
import com.elrinix.pco.models.people.PeopleFilter;
import com.elrinix.pco.models.people.PeopleMetadata;
import com.elrinix.pco.repositories.PeopleRepository;
import com.elrinix.pco.repositories.RepositoryFactory;

public class PeopleFilterViewModel extends AndroidViewModel {

    /**
     * Fetched from the factory singleton when the ViewModel is constructed.
     */
    private PeopleRepository repository;

    private LiveData<PeopleFilter> peopleFilterLiveData;
    private LiveData<PeopleMetadata> metadataLiveData;

    public PeopleFilterViewModel(Application application) {
        super(application);
        repository = RepositoryFactory.getInstance().getPeopleRepository();
    }

    public void clearFilter(int orgId) {
        repository.clearPeopleFilters(orgId, getApplication());
    }

    /**
     * Later calls return the cached instance and ignore their organizationId and peopleDataHelper.
     * Only the arguments of the first call take effect.
     */
    public LiveData<PeopleMetadata> getMetadataLiveData(int organizationId, PeopleDataHelper peopleDataHelper) {
        if (metadataLiveData == null) {
            metadataLiveData = new FilteredPeopleMetadataLiveData(getApplication(), organizationId, peopleDataHelper);
        }
        return metadataLiveData;
    }

    /**
     * The same caching applies: personId and the helper are used only on the first call.
     */
    public LiveData<PeopleFilter> getPeopleFilterLiveData(int personId, PeopleDataHelper peopleDataHelper) {
        if (peopleFilterLiveData == null) {
            peopleFilterLiveData = new PeopleFilterLiveData(getApplication(), personId, peopleDataHelper);
        }
        return peopleFilterLiveData;

    }

    /**
     * Passes the filter to the repository's loadFilteredPeople, with personId as the first
     * argument.
     */
    public void saveFilter(int personId, PeopleFilter filter) {
        repository.loadFilteredPeople(personId, filter, getApplication());
    }
}
