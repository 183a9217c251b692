/*
 * Creates an arrangement on the server in the background and, if the server returns one, stores
 * that returned arrangement through the local data helper. The constructor captures the
 * arrangement, its custom fields and its purchase list, and loadInBackground sends them in one
 * saveArrangement call. On a success code it casts the wrapper's response data to Arrangement and
 * writes it locally. The caller receives that server copy, or null when the call throws, returns a
 * non-success code or carries no data.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.Arrangement;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;

import java.util.List;

public class AddArrangementLoader extends AsyncTaskLoaderBase<Arrangement> {

    @SuppressWarnings("unused")
    public static final String TAG = AddArrangementLoader.class.getSimpleName();

    private SongsApi songsApi;
    private ArrangementsDataHelper arrangementsDataHelper;

    private Arrangement arrangement;
    private List<CustomField> customFields;
    private List<PraiseChartsPurchase> praiseChartsPurchases;

    public AddArrangementLoader(Context c, Arrangement arrangement, List<CustomField> customFields, List<PraiseChartsPurchase> praiseChartsPurchases, SongsApi songsApi, ArrangementsDataHelper arrangementsDataHelper) {
        super(c);
        this.arrangement = arrangement;
        this.customFields = customFields;
        this.praiseChartsPurchases = praiseChartsPurchases;
        this.songsApi = songsApi;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    /**
     * Registers no observer, so nothing re-runs this create on a content change.
     */
    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOT REGISTER FOR ADD arrangements
    }

    @Override
    public Arrangement loadInBackground() {
        // Stays null unless the call succeeds, so null is the only failure signal to the caller
        // and also skips the local write below.
        Arrangement returned = null;
        try {
            ApiResponseWrapper wrapper = songsApi.saveArrangement(getContext(),
                    arrangement,
                    customFields,
                    praiseChartsPurchases);
            if (ApiUtils.getInstance().isSuccessCode(wrapper.responseCode)) {
                returned = (Arrangement) wrapper.responseData;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error adding new song: " + ex);
        }
        // Only the server's returned copy is stored, never the arrangement that was sent. Without
        // a data helper the arrangement is still created remotely but is not cached.
        if (returned != null && arrangementsDataHelper != null) {
            arrangementsDataHelper.saveArrangement(returned, false, false, false, getContext());
        }
        return returned;
    }

    @Override
    protected void onReleaseResources(Arrangement arrangement) {
    }
}
