/*
 * Holds the songs metadata saved for one filter id, loading it on the executor and reloading when
 * the metadata URI for that id, or a path below it, is notified.
 */
package com.elrinix.pco.content.songs.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.songs.SongsMetadata;

public class FilteredSongsMetadataLiveData extends BaseContentLiveData<SongsMetadata> {

	private int filterId;
	private SongsDataHelper songsDataHelper;

	public FilteredSongsMetadataLiveData(Context context, int filterId, SongsDataHelper songsDataHelper) {
		super(context);
		this.filterId = filterId;
		this.songsDataHelper = songsDataHelper;
	}

	@Override
	protected void refreshData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The provider read runs on the executor thread, and its result is posted as
				// returned, including null.
				SongsMetadata metadata = songsDataHelper.getSongsMetadata(filterId, context);
				postValueAsync(metadata);
			}
		});
	}

	@Override
	protected void registerObserver() {
		// Only notifications for this filterId's path or its descendants reach the observer;
		// metadata saved for other ids triggers no reload.
		context.getContentResolver().registerContentObserver(
				SongsDataHelper.filteredSongsMetadataUri.buildUpon()
						.appendPath(String.valueOf(filterId))
						.build(),
				true,
				observer
		);
	}

	@Override
	protected void cancelRefresh() {
		context.getContentResolver().unregisterContentObserver(observer);
	}

}
