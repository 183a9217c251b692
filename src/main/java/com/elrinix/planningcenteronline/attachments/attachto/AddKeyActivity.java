/*
 * Adds a musical key to a song in the background and reports the outcome to the activity that
 * started it. createIntent packs the key and song id into extras. setupContent reads them back and
 * starts loader 1, and when that loader delivers, the activity requests a key load, sets a result
 * code, and finishes. No view content is bound beyond the processing layout.
 */
package com.elrinix.planningcenteronline.attachments.attachto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiFactory;
import com.elrinix.pco.api.ApiServiceHelper;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.songs.KeysDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelperFactory;
import com.elrinix.pco.content.songs.loaders.AddKeyLoader;
import com.elrinix.pco.models.songs.Key;
import com.elrinix.planningcenteronline.activities.PlanningCenterOnlineBaseNonMenuActivity;

public class AddKeyActivity extends PlanningCenterOnlineBaseNonMenuActivity {

    private ApiServiceHelper apiServiceHelper = ApiFactory.getInstance().getServiceHelper();
    private SongsApi songsApi = ApiFactory.getInstance().getSongsApi();
    private KeysDataHelper keysDataHelper = SongsDataHelperFactory.getInstance().getKeysDataHelper();

    private Key key;

    private int songId;

    /**
     * Callers receive result code 1 with "new_key_id" on success, or result code 2 when the loader
     * returns null.
     */
    public static Intent createIntent(Context context, Key key, int songId) {
        Intent intent = new Intent(context, AddKeyActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("song_id", songId);
        return intent;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.process_attachment_activity);
        ButterKnife.bind(this);

        key = getIntent().getParcelableExtra("key");
        // A missing song id yields -1, which is still passed on to the loader and to loadKey.
        songId = getIntent().getIntExtra("song_id", -1);

        LoaderManager.getInstance(this).initLoader(1, null, keyLoaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Key> keyLoaderCallbacks = new LoaderManager.LoaderCallbacks<Key>() {
        @Override
        public Loader<Key> onCreateLoader(int id, Bundle args) {
            // The loader receives the key, the song id, a null fourth argument, and the songs API
            // and key data helpers from the fields above.
            return new AddKeyLoader(AddKeyActivity.this, key,
                    songId, null, songsApi, keysDataHelper);
        }

        @Override
        public void onLoadFinished(Loader<Key> loader, Key data) {
            // A null key from the loader is treated as failure; any non-null key counts as success
            // and supplies the ids for the result.
            if (data != null) {
                // The key is loaded for the song with the new key's arrangement and id
                // before the result is returned.
                apiServiceHelper.loadKey(AddKeyActivity.this, songId,
                        data.getArrangementId(), data.getId());
                Intent resultData = new Intent();
                resultData.putExtra("new_key_id", data.getId());
                setResult(1, resultData);
            } else {
                // The activity finishes on both paths, so it never remains on screen after the
                // loader delivers.
                setResult(2);
            }
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Key> loader) {
        }
    };
}
