/*
 * Supplies the paging library with data sources that page one organization's media, narrowed by
 * that organization's saved search text. Each call to create builds a fresh inner source and keeps
 * it, so invalidateDataSource can invalidate the current one, after which paging asks create for a
 * new source. The inner source looks up the saved filter on every count and range query. It
 * listens for changes on the filtered-media and filter URIs, and stops listening when it is
 * invalidated. Each returned media item gets a hash of its title, reduced to letters and digits.
 */
package com.elrinix.pco.content.media.datasources;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.elrinix.pco.content.BaseContentDataSource;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.utils.CryptographyUtils;

import java.util.List;

public class MediaWithFilteringDataSourceFactory extends DataSource.Factory<Integer, Media> {

    private MediasDataHelper mediasDataHelper;
    /**
     * Passed to the helper as the organization id.
     */
    private int parentId;
    private MediaWithFilteringDataSource dataSource;
    private MutableLiveData<Boolean> loadingState;
    private Context context;

    public MediaWithFilteringDataSourceFactory(int parentId,
                                               MediasDataHelper mediasDataHelper,
                                               MutableLiveData<Boolean> loadingState,
                                               Context context) {
        this.parentId = parentId;
        this.mediasDataHelper = mediasDataHelper;
        this.loadingState = loadingState;
        this.context = context;
    }

    @Override
    public DataSource<Integer, Media> create() {
        // Overwrites the previous reference, so only the most recently created source can be
        // invalidated through invalidateDataSource.
        dataSource = new MediaWithFilteringDataSource(loadingState, context);
        return dataSource;
    }

    /**
     * Does nothing before the first create call.
     */
    public void invalidateDataSource() {
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    private class MediaWithFilteringDataSource extends BaseContentDataSource<Media> {

        MediaWithFilteringDataSource(MutableLiveData<Boolean> loadingState, Context context) {
            super(loadingState, context);
        }

        /**
         * With no saved filter this returns null, which the helper reads as no search term.
         */
        private String getSearchText() {
            String searchText = null;
            MediaFilter mediaFilter = mediasDataHelper.getMediaFilter(parentId, context);
            if (mediaFilter != null) {
                searchText = mediaFilter.getSearchText();
            }
            return searchText;
        }

        @Override
        protected int countTotal() {
            // Uses the same filter lookup as queryRange, so the total and the pages are built from
            // the same search text.
            String searchText = getSearchText();
            return mediasDataHelper.countFilteredMedias(parentId, searchText, context);
        }

        @Override
        protected List<Media> queryRange(int startPosition, int count) {
            String searchText = getSearchText();
            // startPosition becomes the offset and count the limit; for example, start 40 and
            // count 20 request rows 40 through 59.
            List<Media> medias = mediasDataHelper.getMedias(parentId, searchText, startPosition, count, context);
            for (Media media : medias) {
                // The title keeps only ASCII letters and digits before hashing, so "Hymn #12!" and
                // "Hymn 12" both hash "Hymn12" and get the same titleHash.
                String sortedTitle = CryptographyUtils.hash(media.getTitle().replaceAll("[^A-Za-z0-9]", ""));
                media.setTitleHash(sortedTitle);
            }
            return medias;
        }

        @Override
        protected void registerObservers() {
            // Both URIs use the same observer with descendants enabled, so a change to the media
            // rows, the filters, or anything beneath either one fires it.
            context.getContentResolver().registerContentObserver(PCOContentProvider.MediasWithFiltering.CONTENT_URI, true, observer);
            context.getContentResolver().registerContentObserver(PCOContentProvider.MediasFilters.CONTENT_URI, true, observer);
        }

        @Override
        protected void onInvalidate() {
            // A single unregister call detaches the observer from both URIs, because both were
            // registered with the same observer object.
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
