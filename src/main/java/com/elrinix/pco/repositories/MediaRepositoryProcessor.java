/*
 * Fetches media from the server through MediasApi and stores it through data helpers, reporting
 * progress in resource-status rows. Each public method queues its work on an executor ("Media",
 * "MediaByPage" or diskIO) and returns at once. Each load inserts a status row with refreshing set
 * to true. It switches refreshing off after the network call, sets saving on and then off around
 * the store, and removes the row in finally. Saving or clearing a filter runs on diskIO and then
 * queues a reset reload of that filter's first page. Paging per filter resumes from the next link
 * kept in MediaMetadata.
 */
package com.elrinix.pco.repositories;

import android.content.Context;
import android.net.Uri;

import com.elrinix.pco.ExecutorProvider;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.media.MediasApi;
import com.elrinix.pco.content.SharedDataHelperFactory;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.content.media.MediasDataHelperFactory;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.content.organization.OrganizationDataHelperFactory;
import com.elrinix.pco.content.plans.PlanDataHelperFactory;
import com.elrinix.pco.content.plans.PlansDataHelper;
import com.elrinix.pco.content.resources.ResourcesDataHelper;
import com.elrinix.pco.models.BaseModelContainer;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaMetadata;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public class MediaRepositoryProcessor implements MediaRepository {

    /**
     * The lock is static, so page loads from every instance are serialized, and only
     * loadFilteredMediaPage takes it.
     */
    private final static Object lock = new Object();
    private final ExecutorProvider executorProvider;

    private ResourcesDataHelper resourcesDataHelper;
    private MediasDataHelper mediasDataHelper;
    private PlansDataHelper plansDataHelper;
    private OrganizationDataHelper organizationDataHelper;
    private MediasApi mediasApi;

    public MediaRepositoryProcessor(ExecutorProvider executorProvider) {
        this.executorProvider = executorProvider;
        resourcesDataHelper = SharedDataHelperFactory.getInstance().getResourcesDataHelper();
        mediasDataHelper = MediasDataHelperFactory.getInstance().getMediasDataHelper();
        plansDataHelper = PlanDataHelperFactory.getInstance().getPlans();
        organizationDataHelper = OrganizationDataHelperFactory.getInstance().getOrganizationDataHelper();

        mediasApi = ApiFactory.getInstance().getMediasApi();
    }

    @Override
    public void clearMediaFilter(final int mediaFilterId, final Context context) {
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // An id of -1 means there is no filter, so nothing is deleted or reloaded.
                if (mediaFilterId != -1) {
                    mediasDataHelper.deleteMediaFilter(mediaFilterId, context);
                    // This removes the "filtered_media" status entry, the same key that
                    // loadFilteredMediaPage inserts.
                    resourcesDataHelper.deleteByResource("filtered_media",0, context);
                    // The reload is only queued on "MediaByPage" and is not awaited. reset true
                    // ignores any stored next link, so the first page is fetched.
                    loadFilteredMediaPage(true, mediaFilterId, true, context);
                }
            }
        });
    }

    @Override
    public void loadMedia(final boolean refresh, final int mediaId, final int organizationId, final boolean refreshPlans, final Context context) {
        executorProvider.namedExecutor("Media").execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1 && mediaId != -1) {
                    int mediasDataCount = mediasDataHelper.countMediaItems(mediaId, context);
                    // Stored data is reused unless a refresh is forced: with refresh false and 3
                    // stored items no request is made, and with 0 stored items the media is
                    // fetched anyway.
                    if (refresh || mediasDataCount == 0) {
                        Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus("media", mediaId, true, false, context);
                        try {
                            Media media = mediasApi.getMedia(context, mediaId);
                            resourcesDataHelper.updateRefreshingFromServer(resourceStatusUri, false, context);
                            resourcesDataHelper.updateSavingContent(resourceStatusUri, true, context);
                            mediasDataHelper.saveMedia(media, organizationId, true, context);
                            // This flag is the fourth argument (includePlans in the interface) and
                            // decides whether the media's plans are fetched too.
                            if (refreshPlans) {
                                List<Plan> mediaPlans = mediasApi.getMediaPlans(context, mediaId);
                                // The plans just fetched for this media are passed to saveMediaPlans
                                // together with the media id.
                                plansDataHelper.saveMediaPlans(mediaPlans, mediaId, context);
                            }
                            resourcesDataHelper.updateSavingContent(resourceStatusUri, false, context);
                        } finally {
                            // The row is removed even when a request throws, so a failed load
                            // never leaves it marked as refreshing. The exception still propagates
                            // out of run.
                            resourcesDataHelper.deleteByUri(resourceStatusUri, context);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void saveMediaFilter(final int mediaFilterId, final MediaFilter mediaFilter, final Context context) {
        executorProvider.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mediasDataHelper.saveMediaFilter(mediaFilterId, mediaFilter, context);
                loadFilteredMediaPage(true, mediaFilterId, true, context);
            }
        });
    }

    @Override
    public void loadMedias(final boolean refresh, final String mediaFilterString, final int organizationId, final Context context) {
        executorProvider.namedExecutor("Media").execute(new Runnable() {
            @Override
            public void run() {
                if (organizationId != -1) {
                    // Without refresh the method does nothing, and unlike loadMedia it does not
                    // fall back to a stored-item count.
                    if (refresh) {
                        Uri mediasByOrgUri = resourcesDataHelper.insertResourceStatus("medias", 0, true, false, context);
                        // The second key is "medias" followed by the filter string, so a null
                        // filter gives "mediasnull".
                        Uri mediasSearchUri = resourcesDataHelper.insertResourceStatus("medias" + mediaFilterString, 0, true, false, context);
                        try {
                            // The first request passes no link, so the filter string alone selects
                            // the first page.
                            BaseModelContainer<Media> mediasResponse = mediasApi.searchMedias(context, (String) null, mediaFilterString);
                            resourcesDataHelper.updateRefreshingFromServer(mediasByOrgUri, false, context);
                            resourcesDataHelper.updateRefreshingFromServer(mediasSearchUri, false, context);
                            if (mediasResponse != null) {
                                Medias medias = new Medias();
                                medias.getDataItemList().addAll(mediasResponse.getDataItemList());
                                // All pages are gathered into one Medias before a single save, and
                                // refreshing is set to true around each extra request. Example:
                                // three pages take two extra requests. A null response ends the
                                // loop and keeps the pages gathered so far.
                                while (mediasResponse != null && mediasResponse.getNextLink() != null) {
                                    String nextLink = mediasResponse.getNextLink();
                                    resourcesDataHelper.updateRefreshingFromServer(mediasByOrgUri, true, context);
                                    resourcesDataHelper.updateRefreshingFromServer(mediasSearchUri, true, context);
                                    mediasResponse = mediasApi.searchMedias(context, nextLink, mediaFilterString);
                                    resourcesDataHelper.updateRefreshingFromServer(mediasByOrgUri, false, context);
                                    resourcesDataHelper.updateRefreshingFromServer(mediasSearchUri, false, context);
                                    if (mediasResponse != null) {
                                        medias.getDataItemList().addAll(mediasResponse.getDataItemList());
                                    }
                                }
                                resourcesDataHelper.updateSavingContent(mediasByOrgUri, true, context);
                                resourcesDataHelper.updateSavingContent(mediasSearchUri, true, context);
                                // This is reached only if the first response was non-null, and
                                // then all gathered pages are saved together.
                                mediasDataHelper.saveMedias(medias, mediaFilterString, organizationId, true, organizationDataHelper, context);
                                resourcesDataHelper.updateSavingContent(mediasByOrgUri, false, context);
                                resourcesDataHelper.updateSavingContent(mediasSearchUri, false, context);
                            }
                        } finally {
                            // Cleanup deletes by resource name and id 0 instead of by the returned
                            // Uris, matching the keys inserted above.
                            resourcesDataHelper.deleteByResource("medias" + mediaFilterString, 0, context);
                            resourcesDataHelper.deleteByResource("medias", 0, context);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void loadFilteredMediaPage(final boolean refresh, final int mediaFilterId, final boolean reset, final Context context) {
        executorProvider.namedExecutor("MediaByPage").execute(new Runnable() {
            @Override
            public void run() {
                // The lock is held across the network request, so only one filtered page load runs
                // at a time.
                synchronized (lock) {
                    if (mediaFilterId != -1) {
                        // The filter is read before the network check and passed to the API as-is.
                        MediaFilter mediaFilter = mediasDataHelper.getMediaFilter(mediaFilterId, context);
                        if (ApiUtils.getInstance().isNetworkConnected(context)) {
                            String nextLink = null;
                            MediaMetadata mediaMetadata = null;
                            boolean needToLoadData = true;
                            mediaMetadata = mediasDataHelper.getMediaMetadata(mediaFilterId, context);
                            // With reset, or with no stored metadata, nextLink stays null and the
                            // first page is fetched. Otherwise loading continues from the stored
                            // next link. If that link is null, every page is already loaded and no
                            // request is made.
                            if (mediaMetadata != null && !reset) {
                                nextLink = mediaMetadata.getNextLink();
                                needToLoadData = nextLink != null;
                            }
                            if (needToLoadData) {
                                Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus("filtered_media", 0, true, false, context);
                                try {
                                    String sortOrder = ApiUtils.getInstance().getMediasSortOrder(mediasDataHelper, context);
                                    BaseModelContainer<Media> mediasResponse = mediasApi.getMedias(context, mediaFilter, nextLink, sortOrder);
                                    resourcesDataHelper.updateRefreshingFromServer(resourceStatusUri, false, context);
                                    if (mediasResponse != null) {
                                        // The stored metadata is replaced by this response's
                                        // links, so its next link becomes the starting point of
                                        // the next non-reset call.
                                        mediaMetadata = MediaMetadata.createMediaMetadata(mediasResponse.getTotalCount(), mediasResponse.getCount(), mediasResponse.getSelfLink(), mediasResponse.getPreviousLink(), mediasResponse.getNextLink());
                                        mediasDataHelper.saveMediaMetadata(mediaFilterId, mediaMetadata, context);
                                        resourcesDataHelper.updateSavingContent(resourceStatusUri, true, context);
                                        // nextLink == null tells syncMedias this is the first
                                        // page: with reset true, nextLink stays null and the flag
                                        // is true.
                                        mediasDataHelper.syncMedias(mediasResponse.getDataItemList(), mediaFilter, mediaFilterId, nextLink == null, refresh, organizationDataHelper, context);
                                        resourcesDataHelper.updateSavingContent(resourceStatusUri, false, context);
                                    }
                                } finally {
                                    resourcesDataHelper.deleteByUri(resourceStatusUri, context);
                                }
                            }
                        } else { // no network: clear the loading status right away
                            Uri resourceStatusUri = resourcesDataHelper.insertResourceStatus("filtered_media", 0, true, false, context);
                            resourcesDataHelper.deleteByUri(resourceStatusUri, context);
                        }
                    }
                }
            }
        });
    }
}
