/*
 * Lists, fetches, searches and deletes media items and finds the plans scheduled with one; each
 * call takes a Context for the underlying request.
 */
package com.elrinix.pco.api.media;

import android.content.Context;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.models.media.MediaFilter;
import com.elrinix.pco.models.media.Medias;
import com.elrinix.pco.models.plans.Plan;

import java.util.List;

public interface MediasApi {

    Medias getMedias(Context context, MediaFilter mediaFilter, String nextUrl, String sort);

    Media getMedia(Context context, int id);

    List<Plan> getMediaPlans(Context context, int mediaId);

    Medias searchMedias(Context context, String nextUrl, String baseQuery);

    ApiResponseWrapper deleteMedia(Context context, int id);
}
