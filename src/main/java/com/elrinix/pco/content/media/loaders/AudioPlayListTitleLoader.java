/*
 * Loads the description text of a single plan in the background by asking the playlist items
 * helper, which gets the plan helper and the context. Only the plans URI is observed, so edits to
 * playlist items alone do not reach the observer.
 */
package com.elrinix.pco.content.media.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;

public class AudioPlayListTitleLoader extends AsyncTaskLoaderBase<String> {

    private int planId;
    private PlansDataHelper plansHelper;
    private AudioPlayListItemsDataHelper audioPlayListItemsHelper;

    public AudioPlayListTitleLoader(Context context, int planId, PlansDataHelper plansHelper, AudioPlayListItemsDataHelper audioPlayListItemsHelper) {
        super(context);
        this.planId = planId;
        this.plansHelper = plansHelper;
        this.audioPlayListItemsHelper = audioPlayListItemsHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);
    }

    /**
     * The string comes straight from the helper, and no fallback is applied here when it is null
     * or empty.
     */
    @Override
    public String loadInBackground() {
        return audioPlayListItemsHelper.getPlanDescription(planId, plansHelper, getContext());
    }

    @Override
    protected void onReleaseResources(String data) {

    }
}
