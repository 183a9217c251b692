/*
 * Reads the media ids of one plan item and saves a plan item's Media list, with its organization
 * id, into the caller's ContentProviderOperation list.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.media.Media;

import java.util.ArrayList;
import java.util.List;

public interface PlanItemMediasDataHelper {

    List<Integer> getMediaIds(int planItemId, Context context);

    void saveMedias(List<Media> medias, int planItemId, int organizationId, ArrayList<ContentProviderOperation> operations, Context context);
}
