/*
 * Loads one arrangement from local storage by id in the background and listens on the arrangements
 * content URI and its descendants. The data helper is called with its flag false, whereas
 * ArrangementAttachmentsLoader passes true; what that flag controls is defined in the helper.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.songs.Arrangement;

public class ArrangementLoader extends AsyncTaskLoaderBase<Arrangement> {

    private ArrangementsDataHelper arrangementsDataHelper;
    private int arrangementId;

    public ArrangementLoader(Context c, int arrangementId, ArrangementsDataHelper arrangementsDataHelper) {
        super(c);
        this.arrangementId = arrangementId;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Arrangements.CONTENT_URI, true, observer);
    }

    @Override
    public Arrangement loadInBackground() {
        // The helper's result is returned unchanged, so callers handle whatever it gives back for
        // an unknown id.
        return arrangementsDataHelper.getArrangement(arrangementId, getContext(), false);
    }

    @Override
    protected void onReleaseResources(Arrangement arrangement) {
    }
}
