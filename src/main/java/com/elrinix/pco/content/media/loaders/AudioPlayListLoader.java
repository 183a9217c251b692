/*
 * Loads the audio playlist items for one plan and section off the main thread. It passes the plan
 * and section ids to the playlist items helper, along with the plan and service type helpers and
 * the context. It ties itself to three content URIs, so a change to playlist items, the audio
 * attachment cache or plans reaches the observer the base class supplies.
 */
package com.elrinix.pco.content.media.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.AudioPlayListItemsDataHelper;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;

import java.util.List;

public class AudioPlayListLoader extends AsyncTaskLoaderBase<List<AudioPlayListItem>> {


    private int planId;
    private int sectionId;
    private AudioPlayListItemsDataHelper audioPlayListItemsHelper;
    private PlansDataHelper plansHelper;
    private ServiceTypesDataHelper serviceTypesHelper;

    public AudioPlayListLoader(Context context, int planId, int sectionId, AudioPlayListItemsDataHelper audioPlayListItemsHelper, PlansDataHelper plansHelper, ServiceTypesDataHelper serviceTypesHelper) {
        super(context);
        this.planId = planId;
        this.sectionId = sectionId;
        this.audioPlayListItemsHelper = audioPlayListItemsHelper;
        this.plansHelper = plansHelper;
        this.serviceTypesHelper = serviceTypesHelper;
    }

    /**
     * Each registration passes true for notifyForDescendants, so a change on any URI beneath these
     * roots also reaches the observer. The same observer instance is registered on all three
     * roots.
     */
    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.AudioPlayListItems.CONTENT_URI, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(AudioAttachmentCache.cacheUri, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Plans.CONTENT_URI, true, contentObserver);
    }

    /**
     * The result is whatever the helper returns for this plan and section, with no filtering or
     * copying done here.
     */
    @Override
    public List<AudioPlayListItem> loadInBackground() {
        return audioPlayListItemsHelper.getItems(planId, sectionId, plansHelper, serviceTypesHelper, getContext());
    }

    @Override
    protected void onReleaseResources(List<AudioPlayListItem> data) {}
}
