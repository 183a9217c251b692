/*
 * Supplies paged lists of songs for one filter id to the Android paging library. create builds a
 * new inner data source on each call and keeps the latest one, so invalidateDataSource can force a
 * reload, after which the paging library calls create again. The inner source counts and pages
 * songs through SongsDataHelper, passing filterId as the organization key, and registers one
 * content observer on the filtered-songs and songs-filters URIs.
 */
package com.elrinix.pco.content.songs.datasources;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.elrinix.pco.content.BaseContentDataSource;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.models.songs.SongsFilter;

import java.util.List;

public class SongsWithFilteringDataSourceFactory extends DataSource.Factory<Integer, Song> {

	private int filterId;

	private Context context;
	private SongsDataHelper songsDataHelper;
	private MutableLiveData<Boolean> activeState;
	private SongsWithFilteringDataSource dataSource;

	public SongsWithFilteringDataSourceFactory(
			int filterId, SongsDataHelper songsDataHelper,
			MutableLiveData<Boolean> activeState, Context context
	) {
		this.filterId = filterId;
		this.songsDataHelper = songsDataHelper;
		this.activeState = activeState;
		this.context = context;
	}

	@Override
	public DataSource<Integer, Song> create() {
		dataSource = new SongsWithFilteringDataSource(activeState, context);
		return dataSource;
	}

	/**
	 * Before the first create this does nothing; afterwards it invalidates only the most recently
	 * created data source.
	 */
	public void invalidateDataSource() {
		if (dataSource != null) {
			dataSource.invalidate();
		}
	}

	private class SongsWithFilteringDataSource extends
			BaseContentDataSource<Song> {

		SongsWithFilteringDataSource(MutableLiveData<Boolean> activeState, Context context) {
			super(activeState, context);
		}

		/**
		 * Returns the search text of the filter saved for filterId, or null when no filter is
		 * stored.
		 */
		private String getFilterSearchText() {
			String searchText = null;
			SongsFilter filter = songsDataHelper.getSongsFilter(filterId, context);
			if (filter != null) {
				searchText = filter.getSearchText();
			}
			return searchText;
		}

		@Override
		protected int countTotal() {
			return songsDataHelper.getSongsCount(filterId, context);
		}

		@Override
		protected List<Song> queryRange(int startPosition, int count) {
			getFilterSearchText();
			// startPosition becomes the offset and count the limit, so a page starting at 40 with
			// size 20 asks for songs 40 through 59 stored under this filter id.
			return songsDataHelper.getSongsPage(filterId, startPosition, count, context);
		}

		@Override
		protected void registerObservers() {
			// Both registrations use one observer with descendant notifications on, so a change to
			// any row under either URI reaches it.
			context.getContentResolver().registerContentObserver(
					PCOContentProvider.SongsWithFiltering.CONTENT_URI,
					true,
					observer
			);
			context.getContentResolver().registerContentObserver(
					PCOContentProvider.SongsFilters.CONTENT_URI,
					true,
					observer
			);
		}

		@Override
		protected void onInvalidate() {
			// One unregister call removes the observer from both URIs it was registered on.
			context.getContentResolver().unregisterContentObserver(observer);
		}
	}
}
