/*
 * Assembles one plan item from local data, attaching its arrangement, key, song, media, notes and
 * times through separate data helpers. A related record is fetched only when the item carries a
 * nonzero id for it, and lists are set only when the helper returns a non-empty list. Otherwise
 * the PlanItem keeps whatever it already holds. Observers are registered on the plan items, plan
 * item medias, medias and plan item notes URIs, but not on plan item times or the song tables.
 * Returns null when the item itself is not found.
 */
package com.elrinix.pco.content.plans.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.plans.PlanItemMediasDataHelper;
import com.elrinix.pco.content.plans.PlanItemNotesDataHelper;
import com.elrinix.pco.content.plans.PlanItemTimesDataHelper;
import com.elrinix.pco.content.plans.PlanItemsDataHelper;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.utils.CryptographyUtils;

import java.util.List;

public class PlanItemLoader extends AsyncTaskLoaderBase<PlanItem> {

    private int planItemId;

    private PlanItemsDataHelper planItemsDataHelper;
    private ArrangementsDataHelper arrangementsDataHelper;
    private KeysDataHelper keysDataHelper;
    private SongsDataHelper songsDataHelper;
    private PlanItemMediasDataHelper planItemMediasDataHelper;
    private MediasDataHelper mediasDataHelper;
    private PlanItemNotesDataHelper planItemNotesDataHelper;
    private PlanItemTimesDataHelper planItemTimesDataHelper;

    public PlanItemLoader(Context context, int planItemId, PlanItemsDataHelper planItemsDataHelper,
                          ArrangementsDataHelper arrangementsDataHelper, KeysDataHelper keysDataHelper,
                          SongsDataHelper songsDataHelper, PlanItemMediasDataHelper planItemMediasDataHelper,
                          MediasDataHelper mediasDataHelper, PlanItemNotesDataHelper planItemNotesDataHelper,
                          PlanItemTimesDataHelper planItemTimesDataHelper
    ) {
        super(context);
        this.planItemId = planItemId;
        this.planItemsDataHelper = planItemsDataHelper;
        this.arrangementsDataHelper = arrangementsDataHelper;
        this.keysDataHelper = keysDataHelper;
        this.songsDataHelper = songsDataHelper;
        this.planItemMediasDataHelper = planItemMediasDataHelper;
        this.mediasDataHelper = mediasDataHelper;
        this.planItemNotesDataHelper = planItemNotesDataHelper;
        this.planItemTimesDataHelper = planItemTimesDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItems.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemMedias.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Medias.CONTENT_URI, true, observer);
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.PlanItemNotes.CONTENT_URI, true, observer);
    }

    @Override
    public PlanItem loadInBackground() {
        // A null item skips every lookup below and is returned as is.
        PlanItem planItem = planItemsDataHelper.getPlanItem(planItemId, getContext());
        if (planItem != null) {
            // A zero id is treated as no linked record. Arrangement and key are requested with the
            // flag true, the song with false.
            if (planItem.getArrangementId() != 0) {
                planItem.setArrangement(arrangementsDataHelper.getArrangement(planItem.getArrangementId(), getContext(), true));
            }
            if (planItem.getKeyId() != 0) {
                planItem.setKey(keysDataHelper.getKey(planItem.getKeyId(), getContext(), true));
            }
            if (planItem.getSongId() != 0) {
                planItem.setSong(songsDataHelper.getSong(planItem.getSongId(), getContext(), false));
            }
            // Media come from a two-step lookup: the link helper gives the media ids for this
            // item, then each id is loaded from the medias helper. Ids with no media row are
            // skipped.
            List<Integer> mediaIds = planItemMediasDataHelper.getMediaIds(planItemId, getContext());
            if (mediaIds != null && mediaIds.size() > 0) {
                for (Integer mediaId : mediaIds) {
                    Media media = mediasDataHelper.getMedia(mediaId, getContext());
                    if (media != null) {
                        // The hash is taken over the title with every character outside A-Z, a-z
                        // and 0-9 removed, so "Grace (Live)" is hashed as "GraceLive", and titles
                        // that differ only in punctuation or spacing get the same hash.
                        media.setTitleHash(CryptographyUtils.hash(media.getTitle().replaceAll("[^A-Za-z0-9]", "")));
                        // Media are appended to the list the item already holds, in the order the
                        // ids were returned.
                        planItem.getMedias().add(media);
                    }
                }
            }
            List<PlanItemNote> planItemNotes = planItemNotesDataHelper.getPlanItemNotes(planItemId, getContext());
            // Notes and times replace the item's lists only when non-empty, so a null or empty
            // result leaves the existing values.
            if (planItemNotes != null && planItemNotes.size() > 0) {
                planItem.setPlanItemNotes(planItemNotes);
            }
            List<PlanItemTime> planItemTimes = planItemTimesDataHelper.getPlanItemTimes(planItemId, getContext());
            if (planItemTimes != null && planItemTimes.size() > 0) {
                planItem.setPlanItemTimes(planItemTimes);
            }
        }
        return planItem;
    }

    @Override
    protected void onReleaseResources(PlanItem planItem) {}
}
