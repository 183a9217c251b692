/*
 * Contract for storing and reading song arrangements: single and batch saves, counts, deletes,
 * cursor-to-model mapping and loaders for a song's arrangements, one arrangement, its custom
 * fields and its attachments. The methods that take an ArrayList of ContentProviderOperation let
 * several saves join one batch. ContentProviderArrangementsDataHelper implements it on the app's
 * content provider.
 */
package com.elrinix.pco.content.songs;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.elrinix.pco.models.AttachmentContainer;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.Loader;

public interface ArrangementsDataHelper {

    void saveBasicArrangement(Arrangement arrangement, ArrayList<ContentProviderOperation> operationList, Context context);

    /**
     * In ContentProviderArrangementsDataHelper this returns the count(*) of rows whose id matches,
     * or 0 when no row comes back.
     */
    int countArrangements(int arrangementId, Context context);

    Arrangement getArrangement(int arrangementId, Context context, boolean basicFieldsOnly);

    /**
     * In ContentProviderArrangementsDataHelper, a null operationList makes the method apply its
     * own batch. A non-null list only receives the operations, and the caller must apply it.
     */
    void saveArrangements(List<Arrangement> arrangements, int songId, boolean includeAttachments, boolean includeKeys, boolean replaceKeys, ArrayList<ContentProviderOperation> operationList, Context context);

    int deleteArrangement(int arrangementId, Context context);

    Loader<Cursor> loadSongArrangementsCursor(int songId, Context context);

    List<Arrangement> getArrangements(int songId, Context context);

    /**
     * basicFieldsOnly must match the projection the cursor was queried with, since the
     * implementation reads every column it expects by name and throws if one is missing.
     */
    Arrangement cursorToArrangement(Cursor cursor, boolean basicFieldsOnly);

    Loader<List<Arrangement>> loadSongArrangements(int songId, Context context);

    Loader<Arrangement> loadArrangement(int id, Context context);

    void saveArrangement(Arrangement arrangement, boolean includeAttachments, boolean includeKeys, boolean replaceKeys, Context context);

    Loader<List<CustomField>> getCustomFieldsLoader(int organizationId, int songId, boolean includeValues, Context context);

    Loader<List<AttachmentContainer>> getAttachmentsLoader(int arrangementId, Context context);
}
