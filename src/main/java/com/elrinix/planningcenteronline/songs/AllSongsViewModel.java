/*
 * Holds the song list screen's observable state: metadata about the filtered songs, the current
 * filter, and a paged song list, plus a loading flag. Each getter builds its LiveData on the first
 * call and returns that same instance on every later call, so the organization id and data helper
 * passed on later calls are ignored. Search, filter, load-more and refresh calls all go to the
 * songs repository. invalidateDataSource reaches the paging factory and does nothing until
 * getSongsPagedList has created it.
 */
package com.elrinix.planningcenteronline.songs;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.content.songs.datasources.SongsWithFilteringDataSourceFactory;
import com.elrinix.pco.content.songs.livedata.FilteredSongsMetadataLiveData;
import com.elrinix.pco.content.songs.livedata.SongsFilterLiveData;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;
import com.elrinix.pco.models.songs.SongsMetadata;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.repositories.SongsRepository;
import com.elrinix.planningcenteronline.application.BaseViewModel;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

public class AllSongsViewModel extends BaseViewModel {

    private LiveData<SongsMetadata> songsMetadata;
    private LiveData<SongsFilter> songsFilter;
    private LiveData<PagedList<Song>> songsPagedList;
    private SongsWithFilteringDataSourceFactory dataSourceFactory;
    private SongsRepository repository = RepositoryFactory.getInstance().getSongsRepository();
    /**
     * Created eagerly so getLoadingState can be observed before the paged list exists; this same
     * instance is handed to the data source factory when the paged list is built.
     */
    private MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    public AllSongsViewModel(Application application) {
        super(application);
    }

    public LiveData<SongsMetadata> getSongsMetadata(int organizationId, SongsDataHelper songsDataHelper) {
        if (songsMetadata == null) {
            songsMetadata = new FilteredSongsMetadataLiveData(getApplication(), organizationId, songsDataHelper);
        }
        return songsMetadata;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    /**
     * Differs from refreshSongs only in the third argument to loadSongs: false here, true
     * there.
     */
    public void loadMoreSongs(int organizationId) {
        repository.loadSongs(true, organizationId, false, getApplication());
    }

    public LiveData<SongsFilter> getSongsFilter(int organizationId,SongsDataHelper songsDataHelper) {
        if (songsFilter == null) {
            songsFilter = new SongsFilterLiveData(getApplication(), organizationId, songsDataHelper);
        }
        return songsFilter;
    }

    public LiveData<PagedList<Song>> getSongsPagedList(int organizationId,SongsDataHelper songsDataHelper) {
        if (songsPagedList == null) {
            // Kept in a field so invalidateDataSource can reach the factory that backs the current
            // paged list.
            dataSourceFactory = new SongsWithFilteringDataSourceFactory(organizationId, songsDataHelper, loadingState, getApplication());
            // Pages of 100 songs with a cap of 400 loaded items, so the list keeps about four
            // pages in memory and drops distant ones beyond that.
            PagedList.Config pagedListConfig =
                    (new PagedList.Config.Builder())
                            .setPageSize(100)
                            .setMaxSize(400)
                            .build();
            songsPagedList = new LivePagedListBuilder<>(dataSourceFactory, pagedListConfig).build();
        }
        return songsPagedList;
    }

    public void refreshSongs(int organizationId) {
        repository.loadSongs(true, organizationId, true, getApplication());
    }

    /**
     * A non-null applied filter is reused and mutated in place, so its other settings survive and
     * only the search text changes; with null, a fresh filter carries the search text alone.
     */
    public void searchSongs(String searchText, int organizationId, SongsFilter existingCurrentlyAppliedFilter) {
        SongsFilter songsFilter;
        if (existingCurrentlyAppliedFilter != null) {
            songsFilter = existingCurrentlyAppliedFilter;
        } else {
            songsFilter = SongsFilter.createNewSongsFilter();
        }
        songsFilter.setSearchText(searchText);
        applyFilter(organizationId, songsFilter);
    }

    public void applyFilter(int organizationId, SongsFilter songsFilter) {
        repository.updateSongsFilter(organizationId, songsFilter, getApplication());
    }

    public void invalidateDataSource() {
        if (dataSourceFactory != null) {
            dataSourceFactory.invalidateDataSource();
        }
    }
}
