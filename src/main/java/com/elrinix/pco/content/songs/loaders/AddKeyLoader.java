/*
 * Creates a key on the server in the background and mirrors the server's returned key into local
 * storage. loadInBackground passes the key, its position, four import flags read from the key
 * itself and the purchase list to saveKey. On a success code it casts the response data to Key and
 * hands it to the keys data helper. The caller receives that returned key, or null when the call
 * throws or the code is not a success.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;

import java.util.List;

public class AddKeyLoader extends AsyncTaskLoaderBase<Key> {

    @SuppressWarnings("unused")
    public static final String TAG = AddKeyLoader.class.getSimpleName();

    private final SongsApi songsApi;
    private final KeysDataHelper keysDataHelper;

    private final Key key;
    /**
     * Position of the key, forwarded unchanged to the API call and not used for the local save.
     */
    private final int keyPosition;
    private final List<PraiseChartsPurchase> praiseChartsPurchases;


    public AddKeyLoader(Context c,
                        Key key,
                        int keyPosition,
                        List<PraiseChartsPurchase> praiseChartsPurchases,
                        SongsApi songsApi,
                        KeysDataHelper keysDataHelper
    ) {
        super(c);
        this.key = key;
        this.keyPosition = keyPosition;
        this.praiseChartsPurchases = praiseChartsPurchases;
        this.songsApi = songsApi;
        this.keysDataHelper = keysDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOT REGISTER FOR ADDED KEYS
    }

    @Override
    public Key loadInBackground() {
        Key returned = null;
        try {
            // The four import flags come from getters on the key, so the caller sets them on the
            // key before starting the loader rather than passing them separately.
            ApiResponseWrapper wrapper = songsApi.saveKey(getContext(),
                    key,
                    keyPosition,
                    key.isImportCcliChordCharts(),
                    key.isImportRehearsalMix(),
                    key.isImportRehearsalPack(),
                    key.isImportChartPro(),
                    praiseChartsPurchases);
            if (ApiUtils.getInstance().isSuccessCode(wrapper.responseCode)) {
                returned = (Key) wrapper.responseData;
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, and the loader returns null.
            Log.e(TAG, "Error adding new key: " + ex);
        }
        // Only the server's copy is cached, not the key that was passed in. A missing data helper
        // skips local persistence but leaves the remote key created.
        if (returned != null && keysDataHelper != null) {
            keysDataHelper.saveKey(returned, false, getContext());
        }
        return returned;
    }

    @Override
    protected void onReleaseResources(Key key) {
    }
}
