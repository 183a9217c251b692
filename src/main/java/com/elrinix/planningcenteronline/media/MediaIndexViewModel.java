/*
 * Holds the media index state for one screen across configuration changes: a metadata LiveData, a
 * paged list of Media and a refreshing flag. Both LiveData getters build their object on the first
 * call and return the same object afterwards, so the organizationId and helper passed on later
 * calls are ignored. The paged list pulls from a filtering data source factory that is handed the
 * same refreshing LiveData. loadMedia, reloadMedia and filterMedia go through the media repository
 * rather than touching the list, and invalidateDataSource asks the factory to invalidate its
 * current source.
 */
package com.elrinix.planningcenteronline.media;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.datasources.MediaWithFilteringDataSourceFactory;
import com.elrinix.pco.content.media.livedata.FilteredMediaMetadataLiveData;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaMetadata;
import com.elrinix.pco.repositories.MediaRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.planningcenteronline.application.BaseViewModel;

public class MediaIndexViewModel extends BaseViewModel {

    private MediaWithFilteringDataSourceFactory dataSourceFactory;

    private MediaRepository mediaRepository;

    private LiveData<MediaMetadata> metadata;

    private LiveData<PagedList<Media>> mediaPagedList;

    private MutableLiveData<Boolean> refreshing;

    public MediaIndexViewModel(Application application) {
        super(application);
        this.mediaRepository = RepositoryFactory.getInstance().getMediaRepository();
        // Created eagerly so that getRefreshing works before getMediaPagedList and the data source
        // factory receives this same instance.
        this.refreshing = new MutableLiveData<>();
    }

    public LiveData<MediaMetadata> getMetadata(int organizationId, MediasDataHelper mediasDataHelper) {
        if (metadata == null) {
            metadata = new FilteredMediaMetadataLiveData(getApplication(), organizationId, mediasDataHelper);
        }
        return metadata;
    }

    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public LiveData<PagedList<Media>> getMediaPagedList(int organizationId, MediasDataHelper mediasDataHelper) {
        if (mediaPagedList == null) {
            dataSourceFactory = new MediaWithFilteringDataSourceFactory(organizationId, mediasDataHelper, refreshing, getApplication());

            // Pages hold 100 items and at most 400 are kept in memory. With the default prefetch
            // distance equal to the page size, the paging library needs a maxSize of at least 100
            // + 2 × 100 = 300, which 400 meets.
            PagedList.Config config = (
                    new PagedList.Config.Builder())
                    .setPageSize(100)
                    .setMaxSize(400)
                    .build();
            mediaPagedList = new LivePagedListBuilder<>(dataSourceFactory, config).build();
        }
        return mediaPagedList;
    }

    public void loadMedia(int organizationId) {
        // Same call as reloadMedia, except the third argument is false here and true there.
        mediaRepository.loadFilteredMediaPage(true, organizationId, false, getApplication());
    }

    public void reloadMedia(int organizationId) {
        mediaRepository.loadFilteredMediaPage(true, organizationId, true, getApplication());
    }

    public void filterMedia(int organizationId, MediaFilter mediaFilter) {
        mediaRepository.saveMediaFilter(organizationId, mediaFilter, getApplication());
    }

    public void invalidateDataSource() {
        // Does nothing until getMediaPagedList has created the factory.
        if (dataSourceFactory != null) {
            dataSourceFactory.invalidateDataSource();
        }
    }

}
