/*
 * Loads all locally stored arrangements for one song id in the background. It listens on the
 * arrangements content URI and its descendants, so a change to any arrangement, not only to this
 * song's, reaches the observer. The helper's list is returned without filtering or sorting here.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.List;

public class SongArrangementsLoader extends AsyncTaskLoaderBase<List<Arrangement>> {

    private int songId;
    private ArrangementsDataHelper arrangementsDataHelper;

    public SongArrangementsLoader(Context context, int songId, ArrangementsDataHelper arrangementsDataHelper) {
        super(context);
        this.songId = songId;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI, true, observer);
    }

    @Override
    public List<Arrangement> loadInBackground() {
        // The song id was fixed at construction, so a different song needs a new loader.
        return arrangementsDataHelper.getArrangements(songId, getContext());
    }

    @Override
    protected void onReleaseResources(List<Arrangement> arrangements) {
    }
}
