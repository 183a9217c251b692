package com.elrinix.pco.content.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.organization.OrganizationDataHelper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.MediaMetadata;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.properties.CustomField;

import java.util.List;

import androidx.loader.content.Loader;

public interface MediasDataHelper {

    /**
     * Base URI for filtered metadata changes. FilteredMediaMetadataLiveData appends the plan id as
     * a last path segment and observes that URI, so a change notification must carry the plan id
     * to reach it.
     */
    Uri filteredMediaMetadataUri = Uri.parse("content://" +
            PCOContentProvider.CONTENT_AUTHORITY +
            "/com.elrinix.media/filtered_media_metadata");

    void updateMediaVisibility(final Media media, final int planId, final boolean visible, Context context);

    void syncMedias(List<Media> serverMedias,
                    MediaFilter mediaFilter,
                    int planId,
                    boolean canDeleteDeprecatedAttachments,
                    boolean updateFilter,
                    OrganizationDataHelper organizationDataHelper,
                    Context context);

    void saveMediaFilter(int planId, MediaFilter mediaFilter, Context context);

    int countMediaItems(int planId, Context context);

    /**
     * The paging data source calls this with the same plan id and search text as getMedias, so the
     * count must match the rows getMedias can return. searchText is null when the plan has no
     * saved filter.
     */
    int countFilteredMedias(int planId, String searchText, Context context);

    Loader<List<Media>> observeMedias(
            int planId,
            String searchText,
            String selectedFilterId,
            MediasDataHelper mediasDataHelper,
            Context context);

    void saveMediaMetadata(int planId,
                           MediaMetadata mediaMetadata,
                           Context context);

    Loader<List<CustomField>> observeCustomFields(int plan_id, int filter_id, Context context);

    int getMediaCount(Context context);

    void deleteMedias(int planId, Context context);

    int getMediaFilterCount(Context context);

    void clearMediaFilters(int organizationId, Context context);

    MediaMetadata getMediaMetadata(int planId, Context context);

    /**
     * Callers treat null as no saved filter for the plan and fall back to no search text and no
     * preselected options.
     */
    MediaFilter getMediaFilter(int planId, Context context);

    void updateMedia(Media media, int planId, Context context);

    List<Media> findMediasByDate(int organizationId, String fromDate, String toDate, Context context);

    Media getMedia(int mediaId, Context context);

    int countMediasInPlan(int planId, Context context);

    Loader<Cursor> observeMediaCursor(int planId, Context context);

    void saveMedias(Medias medias, String zone, int planId, boolean canDeleteDeprecatedAttachments, OrganizationDataHelper organizationDataHelper, Context context);

    void deleteMediaFilter(int planId, Context context);

    Loader<Cursor> observeFilterCursor(int planId, Context context);

    List<Media> getMedias(int planId, String searchText, int startPosition, int count, Context context);

    Media cursorToMedia(Cursor mediasCursor);
}
