/*
 * Deletes a key on the server, passing the key and its position, and removes the key from local
 * storage by id once the server returns a success code. The status code is returned to the caller,
 * or null if the request throws.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.models.songs.Key;

public class DeleteKeyLoader extends AsyncTaskLoaderBase<Integer> {

    @SuppressWarnings("unused")
    public static final String TAG = DeleteKeyLoader.class.getSimpleName();

    private SongsApi songsApi;
    private KeysDataHelper keysDataHelper;

    private Key key;
    /**
     * Sent to the server together with the key but not used for the local delete.
     */
    private int keyPosition;

    public DeleteKeyLoader(Context c, Key key, int keyPosition, SongsApi songsApi, KeysDataHelper keysDataHelper) {
        super(c);
        this.key = key;
        this.keyPosition = keyPosition;
        this.songsApi = songsApi;
        this.keysDataHelper = keysDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOT REGISTER FOR DELETED KEYS
    }

    @Override
    public Integer loadInBackground() {
        Integer HttpStatusCode = null;
        try {
            HttpStatusCode = songsApi.deleteKey(getContext(), key, keyPosition);
            // A non-success code leaves the local key untouched, so local data still matches the
            // server.
            if (ApiUtils.getInstance().isSuccessCode(HttpStatusCode)) {
                // on success, update the key locally
                if (keysDataHelper != null) {
                    keysDataHelper.deleteKey(key.getId(), getContext());
                }
            }
        } catch (Exception ex) {
            // The exception is logged and swallowed, and the result stays null.
            Log.e(TAG, "Error deleting key: " + ex);
        }
        return HttpStatusCode;
    }

    @Override
    protected void onReleaseResources(Integer httpStatusCode) {
    }
}
