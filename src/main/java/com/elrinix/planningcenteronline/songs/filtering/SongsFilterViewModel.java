/*
 * Holds the songs filter state for the filter screens and forwards clear and save requests to the
 * songs repository from the repository factory. The filter and the filtered-songs metadata are
 * exposed as LiveData, each created lazily on first request and then reused for the view model's
 * lifetime. The application context from the base view model is passed to every repository and
 * LiveData call.
 */
package com.elrinix.planningcenteronline.songs.filtering;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.livedata.FilteredSongsMetadataLiveData;
import com.elrinix.pco.content.songs.livedata.SongsFilterLiveData;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class SongsFilterViewModel extends BaseViewModel {

    private SongsRepository repository;
    private LiveData<SongsMetadata> metadataLiveData;
    private LiveData<SongsFilter> filterLiveData;

    public SongsFilterViewModel(Application application) {
        super(application);
        repository = RepositoryFactory.getInstance().getSongsRepository();
    }

    /**
     * The clear goes through the repository; an observer of getSongsFilter sees the result only if
     * that LiveData reflects the stored filter.
     */
    public void clearFilter(int organizationId) {
        repository.clearSongsFilter(organizationId, getApplication());
    }

    /**
     * Only the first call's organizationId and helper are used; a later call with another id still
     * returns the first instance.
     */
    public LiveData<SongsMetadata> getFilteredSongsMetadata(int organizationId, SongsDataHelper songsDataHelper) {
        if (metadataLiveData == null) {
            metadataLiveData = new FilteredSongsMetadataLiveData(getApplication(), organizationId, songsDataHelper);
        }
        return metadataLiveData;
    }

    /**
     * Cached like the metadata: after the first call the arguments are ignored and the same
     * LiveData is returned.
     */
    public LiveData<SongsFilter> getSongsFilter(int organizationId, SongsDataHelper songsDataHelper) {
        if (filterLiveData == null) {
            filterLiveData = new SongsFilterLiveData(getApplication(), organizationId, songsDataHelper);
        }
        return filterLiveData;
    }

    /**
     * Writes go to the repository rather than to filterLiveData, so this view model holds no
     * filter state of its own.
     */
    public void saveFilter(int organizationId, SongsFilter filter) {
        repository.updateSongsFilter(organizationId, filter, getApplication());
    }
}
