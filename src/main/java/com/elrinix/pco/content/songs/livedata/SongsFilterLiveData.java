/*
 * Exposes the saved songs filter for one filter id as LiveData, reading it on the executor and
 * rereading whenever anything under the songs filters URI changes.
 */
package com.elrinix.pco.content.songs.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.SongsFilter;

public class SongsFilterLiveData extends BaseContentLiveData<SongsFilter> {

	private SongsDataHelper songsDataHelper;
	private int filterId;



	public SongsFilterLiveData(Context context, int filterId, SongsDataHelper songsDataHelper) {
		super(context);
		this.filterId = filterId;
		this.songsDataHelper = songsDataHelper;
	}

	@Override
	protected void refreshData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The result may be null, and it is posted as returned, so observers must handle
				// an absent filter.
				SongsFilter filter = songsDataHelper.getSongsFilter(filterId, context);
				postValueAsync(filter);
			}
		});
	}

	@Override
	protected void registerObserver() {
		// The observer watches every filter rather than just this id, so a change to any saved
		// filter causes a reread.
		context.getContentResolver().registerContentObserver(
				PCOContentProvider.SongsFilters.CONTENT_URI,
				true,
				observer
		);
	}

	@Override
	protected void cancelRefresh() {
		context.getContentResolver().unregisterContentObserver(observer);
	}
}
