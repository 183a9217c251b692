/*
 * Creates a song on the server in the background and stores the song the server returns in the
 * local database. The song, two lists of custom fields and the purchase list go to a single
 * saveSong call. On a success code the response data is cast to Song, saved locally at the given
 * list position and returned. Null is returned when the request throws, returns a non-success code
 * or yields no data.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiResponseWrapper;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.songs.PraiseChartsPurchase;
import com.elrinix.pco.models.songs.Song;

import java.util.List;

public class AddSongLoader extends AsyncTaskLoaderBase<Song> {

    @SuppressWarnings("unused")
    public static final String TAG = AddSongLoader.class.getSimpleName();

    private SongsApi songsApi;
    private SongsDataHelper songsDataHelper;

    /**
     * List position supplied by the caller. It is passed only to the local save, not to the
     * server.
     */
    private int position;
    private Song song;
    private List<CustomField> customFields;
    /**
     * Sent to the server alongside the primary custom fields as a separate list.
     */
    private List<CustomField> secondaryCustomFields;
    private List<PraiseChartsPurchase> praiseChartsPurchases;

    public AddSongLoader(Context c,
                         Song song,
                         List<CustomField> customFields,
                         List<CustomField> secondaryCustomFields,
                         List<PraiseChartsPurchase> praiseChartsPurchases,
                         int position,
                         SongsApi songsApi,
                         SongsDataHelper songsDataHelper) {
        super(c);
        this.song = song;
        this.customFields = customFields;
        this.secondaryCustomFields = secondaryCustomFields;
        this.praiseChartsPurchases = praiseChartsPurchases;
        this.songsApi = songsApi;
        this.songsDataHelper = songsDataHelper;
        this.position = position;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // DO NOT REGISTER FOR ADDED SONG
    }

    @Override
    public Song loadInBackground() {
        Song returned = null;
        // Any exception from the request or the cast is logged and leaves returned as null.
        try {
            ApiResponseWrapper wrapper = songsApi.saveSong(getContext(),
                    song,
                    customFields,
                    secondaryCustomFields,
                    praiseChartsPurchases);
            if (ApiUtils.getInstance().isSuccessCode(wrapper.responseCode)) {
                returned = (Song) wrapper.responseData;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error adding new song: " + ex);
        }
        // The null check means a failed or empty response never reaches local storage.
        if (returned != null && songsDataHelper != null) {
            // The local row is written from the server's returned song rather than from the song
            // that was sent.
            songsDataHelper.saveSong(returned, position, false, false, false, false, false, false, getContext());
        }
        return returned;
    }

    @Override
    protected void onReleaseResources(Song song) {
    }
}
