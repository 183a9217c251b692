/*
 * Background JobIntentService that picks a handler by intent action to change the locally stored
 * audio playlist. The handlers save one item or a list of items, clear a playlist's items, set
 * loop start and end points, set an attachment's skip flag, or refresh the plan behind a playlist.
 * Each handler reads its ids from intent extras, with -1 as the default when an extra is missing,
 * and most skip work when the id is -1. Only the list save posts a bus event, and it does so on
 * the main thread.
 */
package com.elrinix.pco.content.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.bus.BusProvider;
import com.elrinix.pco.content.media.events.AudioPlayListItemsSavedEvent;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.organization.ServiceTypesDataHelper;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.models.media.AudioPlayListItem;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.repositories.PlansRepository;
import com.elrinix.pco.repositories.RepositoryFactory;
import com.elrinix.pco.utils.JobIdManager;

import java.util.ArrayList;

public class MediasContentProcessorService extends JobIntentService {

    /**
     * Helpers, the API and the repository come from factory singletons when the service instance
     * is created.
     */
    private AudioPlayListItemsDataHelper
            audioPlayListItemsDataHelper = MediasDataHelperFactory.getInstance().getAudioPlayListItemsDataHelper();
    private AttachmentApi attachmentApi = ApiFactory.getInstance().getAttachmentApi();

    private PlansDataHelper plansDataHelper = PlanDataHelperFactory.getInstance().getPlansDataHelper();
    private PlansRepository plansRepository = RepositoryFactory.getInstance().getPlansRepository();
    private ServiceTypesDataHelper serviceTypesDataHelper = OrganizationDataHelperFactory.getInstance().getServiceTypesDataHelper();

    /**
     * Uses one fixed job ID from JobIdManager, because JobIntentService expects the same ID for
     * all work enqueued to one service class.
     */
    public static void enqueue(Context context, Intent intent) {
        int jobID = JobIdManager.composeJobId(5, 1);
        enqueueWork(context, MediasContentProcessorService.class, jobID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if ("SAVE_AUDIO_PLAY_LIST_ITEMS".equals(intent.getAction())) {
            saveAudioPlayListItems(intent);
        } else if ("SAVE_AUDIO_PLAY_LIST_ITEM".equals(intent.getAction())) {
            saveAudioPlayListItem(intent);
        } else if ("CLEAR_AUDIO_PLAY_LIST_ITEMS".equals(intent.getAction())) {
            clearAudioPlayListItems(intent);
        } else if ("SET_PLAY_LIST_ITEM_LOOP_START".equals(intent.getAction())) {
            setLoopStart(intent);
        } else if ("SET_PLAY_LIST_ITEM_LOOP_END".equals(intent.getAction())) {
            setLoopEnd(intent);
        } else if ("SET_PLAY_LIST_ITEM_LOOP_POINTS".equals(intent.getAction())) {
            setLoopPoints(intent);
        } else if ("SET_PLAY_LIST_ITEM_SKIP".equals(intent.getAction())) {
            setSkip(intent);
        } else if ("REFRESH_PLAYLIST".equals(intent.getAction())) {
            refreshPlaylist(intent);
        }
    }

    /**
     * No -1 guard here: a missing playlist id extra is passed to the delete as -1.
     */
    private void clearAudioPlayListItems(Intent intent) {
        int audioPlayListId = intent.getIntExtra("audio_play_list_item_playlist_id", -1);
        audioPlayListItemsDataHelper.deleteAudioPlayListItems(audioPlayListId, this);
    }

    /**
     * Hands the event to the bus from the main looper instead of this worker thread.
     */
    private void postBusEvent(final Object event) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                BusProvider.getInstance().i(event);
            }
        });
    }

    /**
     * The "audio_play_list_id" extra is used as a plan id. The plan's service type supplies the
     * organization id for refreshPlan, and a missing plan or service type ends the refresh without
     * error.
     */
    private void refreshPlaylist(Intent intent) {
        int  planId = intent.getIntExtra("audio_play_list_id", -1);
        // Only non-negative ids go ahead, so the -1 default and any other negative value are
        // skipped.
        if (planId != -1 && planId >= 0) {
            Plan plan = plansDataHelper.getPlan(planId, this);
            if (plan != null) {
                ServiceType serviceType =
                        serviceTypesDataHelper.getServiceType(plan.getServiceTypeId(), this);
                if (serviceType != null) {
                    plansRepository.refreshPlan(true, planId, serviceType.getId(),
                            serviceType.getOrganizationId(), this);
                }
            }
        }
    }

    /**
     * The parcelable item is passed to the helper without a null check.
     */
    private void saveAudioPlayListItem(Intent intent) {
        AudioPlayListItem item = intent.getParcelableExtra("audio_play_list_item");
        audioPlayListItemsDataHelper.saveAudioPlayListItem(item, this);
    }
    /**
     * The filter id keeps its -1 default when absent, and the -1 is passed through.
     */
    private void saveAudioPlayListItems(Intent intent) {
        ArrayList<AudioPlayListItem> items =
                intent.getParcelableArrayListExtra("audio_play_list_items");
        int audioPlayListId = intent.getIntExtra("audio_play_list_item_playlist_id", -1);
        int audioPlayListFilterId = intent.getIntExtra("audio_play_list_item_playlist_filter_id", -1);

        // The saved event is posted only when a playlist id was supplied, and only after the
        // helper call returns.
        if (audioPlayListId != -1) {
            audioPlayListItemsDataHelper.saveAudioPlayListItems(items, audioPlayListId, audioPlayListFilterId, this);
            postBusEvent(new AudioPlayListItemsSavedEvent());
        }
    }

    /**
     * Only the item id is checked, so a missing loop end reaches the helper as -1; for example,
     * item 7 with no end extra becomes updateLoopEnd(7, -1).
     */
    private void setLoopEnd(Intent intent) {
        int audioPlayListItemId = intent.getIntExtra("audio_play_list_item_id", -1);
        int loopEnd = intent.getIntExtra("audio_play_list_item_loop_end", -1);

        if (audioPlayListItemId != -1) {
            audioPlayListItemsDataHelper.updateLoopEnd(audioPlayListItemId, loopEnd, this);
        }
    }

    /**
     * Like the single setters, either missing loop value is passed through as -1.
     */
    private void setLoopPoints(Intent intent) {
        int audioPlayListItemId = intent.getIntExtra("audio_play_list_item_id", -1);
        int loopStart = intent.getIntExtra("audio_play_list_item_loop_start", -1);
        int loopEnd = intent.getIntExtra("audio_play_list_item_loop_end", -1);

        if (audioPlayListItemId != -1) {
            audioPlayListItemsDataHelper.updateLoopPoints(audioPlayListItemId, loopStart, loopEnd, this);
        }
    }

    /**
     * A missing loop start is passed through as -1, the same way setLoopEnd passes a missing end.
     */
    private void setLoopStart(Intent intent) {
        int audioPlayListItemId = intent.getIntExtra("audio_play_list_item_id", -1);
        int loopStart = intent.getIntExtra("audio_play_list_item_loop_start", -1);

        if (audioPlayListItemId != -1) {
            audioPlayListItemsDataHelper.updateLoopStart(audioPlayListItemId, loopStart, this);
        }
    }

    /**
     * A missing skip extra means false. The skip is keyed by the item's attachment, and the local
     * store is written before the API call. An unknown item id does nothing.
     */
    private void setSkip(Intent intent) {
        int audioPlayListItemId = intent.getIntExtra("audio_play_list_item_id", -1);
        boolean skip = intent.getBooleanExtra("audio_play_list_item_skip", false);

        if (audioPlayListItemId != -1) {
            AudioPlayListItem audioPlayListItem =
                    audioPlayListItemsDataHelper.getAudioPlayListItem(audioPlayListItemId, this);
            if (audioPlayListItem != null) {
                audioPlayListItemsDataHelper.setAttachmentSkip(audioPlayListItem.getAttachment().getId(), skip, this);
                attachmentApi.updateAttachmentSkip(this, audioPlayListItem.getAttachment(), skip);
            }
        }
    }

}
