/*
 * Fetches media items, their attachments, tags and schedules through an ApiClient and turns the
 * JSON into model objects with the given parsers. Paged resources are read by following each
 * page's next link until that link is null, the parser returns null or a request fails. Request
 * failures are logged and never thrown: single-item calls return null, paged loads return what
 * they collected, and tag loading alone returns null. getMedia ties these together by loading one
 * media item and then adding its attachments and its tag-derived properties.
 */
package com.elrinix.pco.api.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.BaseApi;
import com.elrinix.pco.models.Attachment;
import com.elrinix.pco.models.Attachments;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaSchedule;
import com.elrinix.pco.models.media.MediaSchedules;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.Tags;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.media.MediaParser;
import com.elrinix.pco.parsing.plans.PlansParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnlineMediasApi extends BaseApi implements MediasApi {

    private ApiClient apiClient;
    private MediaParser mediaParser;
    private PlansParser plansParser;
    private SharedParser sharedParser;

    private String logTag = OnlineMediasApi.class.getSimpleName();

    public OnlineMediasApi(ApiClient apiClient, MediaParser mediaParser, PlansParser plansParser, SharedParser sharedParser) {
        this.apiClient = apiClient;
        this.mediaParser = mediaParser;
        this.plansParser = plansParser;
        this.sharedParser = sharedParser;
    }

    /**
     * Walks every attachments page starting at nextUrl. The loop starts from a placeholder
     * Attachments holding only the first link; each parsed page replaces it, so that page's next
     * link drives the next request. Example: page one links to page two and page two has no next
     * link, so two requests are made and the items of both pages are returned.
     */
    private List<Attachment> loadAttachments(Context context, String nextUrl) {
        List<Attachment> attachments = new ArrayList<>();
        String response = null;
        Attachments attachmentsResources = new Attachments();
        attachmentsResources.setNextLink(nextUrl);
        while (attachmentsResources != null && attachmentsResources.getNextLink() != null) {
            try {
                response = apiClient.get(context, attachmentsResources.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(this.logTag, "Error executing request to get attachments: " + e.getMessage(), e);
                response = null;
            }
            if (response != null) {
                attachmentsResources = sharedParser.parseAttachments(response);
                if (attachmentsResources != null) {
                    for (Attachment attachmentResource : attachmentsResources.getDataItemList()) {
                        attachments.add(attachmentResource);
                    }
                }
            } else {
                // Clearing the holder is what ends the loop after a failed request; without it the
                // loop would request the same link again.
                attachmentsResources = null;
            }

        }
        return attachments;
    }

    /**
     * Turns the media item's tags into Property rows holding the media id, item type "media", the
     * tag's group id as the field and the tag id as the option. A null media gives an empty list.
     */
    private List<Property> loadMediaProperties(Context context, Media media) {
        List<Property> mediaPropertyResources = new ArrayList<>();
        String response = null;

        Tags mediaTagsResources = new Tags();
        if (media != null) {
            mediaTagsResources.setNextLink(String.format(Locale.US, MediasApiConstants.mediaTagsUrl(), media.getId()));
            while (mediaTagsResources != null && mediaTagsResources.getNextLink() != null) {
                try {
                    response = apiClient.get(context, mediaTagsResources.getNextLink()).responseData;
                } catch (Exception e) {
                    Log.e(this.logTag, "Error executing request to get tags: " + e.getMessage(), e);
                    response = null;
                }
                if (response != null) {
                    mediaTagsResources = sharedParser.parseTags(response);
                    if (mediaTagsResources != null) {
                        for (Tag tagResource : mediaTagsResources.getDataItemList()) {
                            Property property = new Property();
                            property.setItemId(media.getId());
                            property.setItemType("media");
                            property.setFieldId(tagResource.getTagGroup().getId());
                            property.setOptionId(tagResource.getId());
                            mediaPropertyResources.add(property);
                        }
                    }
                } else {
                    // Here a failure discards the pages already read and returns null, unlike the
                    // other loaders; getMedia handles null the same way as an empty list.
                    mediaPropertyResources = null;
                    mediaTagsResources = null;
                }
            }
        }
        return mediaPropertyResources;
    }

    @Override
    public ApiResponseWrapper deleteMedia(Context context, int mediaId) {
        ApiResponseWrapper responseWrapper = null;
        try {
            String url = String.format(Locale.US, MediasApiConstants.mediaUrl(), mediaId);
            int responseCode = apiClient.delete(context, url).responseCode;
            responseWrapper = new ApiResponseWrapper(responseCode, null);
        } catch (Exception e) {
            Log.e(this.logTag, "Error executing request to delete plan person: " + e.getMessage(), e);
        }
        return responseWrapper;
    }

    @Override
    public Medias getMedias(Context context, MediaFilter mediaFilter, String nextUrl, String sort) {
        String response = null;
        Medias medias = null;
        try {
            String url = nextUrl;
            if (url == null) {
                // A given nextUrl is fetched as it is, since it already holds the query; only the
                // first page is built here: 100 per page, the caller's sort, hidden set to the
                // filter's archived flag (false without a filter), then whatever buildFilterQuery
                // adds. Example: sort "title" with no filter starts as
                // ...per_page=100&order=title&where[hidden]=false.
                url = String.format(Locale.US, MediasApiConstants.mediaListUrl(), 100, sort, (mediaFilter != null) ? mediaFilter.isShowArchivedMedia() : false);
                url += mediaParser.buildFilterQuery(mediaFilter);
            }
            response = apiClient.get(context, url).responseData;
        } catch (Exception e) {
            Log.e(this.logTag, "Error executing request to get media: " + e.getMessage(), e);
        }
        if (response != null) {
            medias = mediaParser.parseMedias(response);
        }
        return medias;
    }

    @Override
    public List<Plan> getMediaPlans(Context context, int mediaId) {
        List<Plan> plans = new ArrayList<>();
        String response = null;
        MediaSchedules mediaSchedules = new MediaSchedules();
        mediaSchedules.setNextLink(String.format(Locale.US, MediasApiConstants.mediaSchedulesUrl(), mediaId));
        while (mediaSchedules != null && mediaSchedules.getNextLink() != null) {
            try {
                response = apiClient.get(context, mediaSchedules.getNextLink()).responseData;
            } catch (Exception e) {
                Log.e(this.logTag, "Error executing request to get media schedules: " + e.getMessage(), e);
                response = null;
            }
            if (response != null) {
                mediaSchedules = mediaParser.parseMediaSchedules(response);
                if (mediaSchedules != null) {
                    for (MediaSchedule mediaSchedule : mediaSchedules.getDataItemList()) {
                        Plan plan = new Plan();
                        plan.setId(mediaSchedule.getPlanId());
                        plan.setServiceTypeId(mediaSchedule.getServiceTypeId());
                        plan.setServiceTypeName(mediaSchedule.getServiceTypeName());
                        plan.setDates(mediaSchedule.getPlanDates());
                        plan.setShortDates(mediaSchedule.getPlanShortDates());
                        plan.setSortDate(mediaSchedule.getPlanSortDate());
                        plans.add(plan);
                    }
                }
            } else {
                mediaSchedules = null;
            }
        }
        return plans;
    }

    @Override
    public Medias searchMedias(Context context, String nextUrl, String baseQuery) {
        String response = null;
        Medias medias = null;
        // The search filter always includes not_archived; a query such as "song" makes it
        // "not_archived,song", which URL encoding turns into not_archived%2Csong before it goes
        // into the filter parameter.
        StringBuilder filterBuilder = new StringBuilder("not_archived");
        if (!TextUtils.isEmpty(baseQuery)) {
            filterBuilder.append(",");
            filterBuilder.append(baseQuery);
        }
        // An encoding failure and a request failure both land in the catch below and give a null
        // result.
        try {
            String url = nextUrl;
            if (url == null) {
                if (baseQuery == null) {
                    url = String.format(Locale.US, MediasApiConstants.mediaFilterUrl(), 100, URLEncoder.encode(filterBuilder.toString(), "UTF-8"));
                } else {
                    url = String.format(Locale.US, MediasApiConstants.mediaFilterSearchUrl(), 100, URLEncoder.encode(filterBuilder.toString(), "UTF-8"));
                }
            }
            response = apiClient.get(context, url).responseData;
        } catch (Exception e) {
            Log.e(this.logTag, "Error executing request to get medias: " + e.getMessage(), e);
        }
        if (response != null) {
            medias = mediaParser.parseMedias(response);
        }
        return medias;
    }

    @Override
    public Media getMedia(Context context, int mediaId) {
        Media media = null;
        String response = null;
        try {
            String url = String.format(Locale.US, MediasApiConstants.mediaUrl(), mediaId);
            response = apiClient.get(context, url).responseData;
        } catch (Exception e) {
            Log.e(this.logTag, "Error executing request to get media: " + e.getMessage(), e);
        }
        if (response != null) {
            media = mediaParser.parseMedia(response);
            if (media != null) {
                // Attachments are always added, possibly none; properties are added only when
                // loadMediaProperties returns a non-empty list, so a failed tag load leaves the
                // media without properties instead of failing the whole call.
                media.getAttachments().addAll(loadAttachments(context, String.format(Locale.US, MediasApiConstants.mediaAttachmentsUrl(), mediaId)));
                List<Property> properties = loadMediaProperties(context, media);
                if (properties != null && properties.size() > 0) {
                    media.getProperties().addAll(properties);
                }
            }
        }
        return media;
    }


}
