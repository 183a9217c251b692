/*
 * Declares media operations: loading one media item or a search result set, paging through a
 * stored filter's results, and saving or clearing a filter by id.
 */
package com.elrinix.pco.repositories;

import android.content.Context;

import com.elrinix.pco.models.media.MediaFilter;

public interface MediaRepository {
    void clearMediaFilter(int mediaFilterId, Context context);

    void loadMedia(boolean refresh, int mediaId, int organizationId, boolean includePlans, Context context);

    void saveMediaFilter(int mediaFilterId, MediaFilter mediaFilter, Context context);

    void loadMedias(boolean refresh, String mediaFilter, int organizationId, Context context);

    void loadFilteredMediaPage(boolean refresh, int mediaFilterId, boolean reset, Context context);
}
