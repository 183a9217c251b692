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
     * Base URI for filtered metadata changes. FilteredMediaMetadataLiveData appends the organization
     * id as a last path segment and observes that URI, so a change notification must carry the
     * organization id to reach it.
     */
    Uri filteredMediaMetadataUri = Uri.parse("content://" +
            PCOContentProvider.CONTENT_AUTHORITY +
            "/com.elrinix.media/filtered_media_metadata");

    void saveMedia(final Media media, final int organizationId, final boolean includeAttachments, Context context);

    void syncMedias(List<Media> medias,
                    MediaFilter mediaFilter,
                    int organizationId,
                    boolean fullSync,
                    boolean hasFilter,
                    OrganizationDataHelper organizationDataHelper,
                    Context context);

    void saveMediaFilter(int organizationId, MediaFilter mediaFilter, Context context);

    int countMediaItems(int mediaId, Context context);

    /**
     * The paging data source calls this with the same organization id and search term as getMedias,
     * so the count must match the rows getMedias can return. searchTerm is null when the organization
     * has no saved filter.
     */
    int countFilteredMedias(int organizationId, String searchTerm, Context context);

    Loader<List<Media>> observeMedias(
            int organizationId,
            String mediaType,
            String searchTerm,
            MediasDataHelper mediasDataHelper,
            Context context);

    void saveMediaMetadata(int organizationId,
                           MediaMetadata mediaMetadata,
                           Context context);

    Loader<List<CustomField>> observeCustomFields(int organizationId, int mediaId, Context context);

    int getMediaCount(Context context);

    void saveSortDirection(int sortDirection, Context context);

    int getMediaFilterCount(Context context);

    void saveSortBy(int sortBy, Context context);

    MediaMetadata getMediaMetadata(int organizationId, Context context);

    /**
     * Callers treat null as no saved filter for the organization and fall back to no search text and no
     * preselected options.
     */
    MediaFilter getMediaFilter(int organizationId, Context context);

    void updateMedia(Media media, int organizationId, Context context);

    List<Media> findMediasByType(int organizationId, String mediaType, String searchTerm, Context context);

    Media getMedia(int mediaId, Context context);

    int deleteMedia(int mediaId, Context context);

    Loader<Cursor> observeMediaCursor(int mediaId, Context context);

    void saveMedias(Medias medias, String whichFilter, int organizationId, boolean fullSync, OrganizationDataHelper organizationDataHelper, Context context);

    void deleteMediaFilter(int organizationId, Context context);

    Loader<Cursor> observeAttachmentsCursor(int mediaId, Context context);

    List<Media> getMedias(int organizationId, String searchTerm, int offset, int limit, Context context);

    Media cursorToMedia(Cursor mediasCursor);
}
