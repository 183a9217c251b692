/*
 * Sends the full set of tags currently on a song to the server and, when the server accepts them,
 * saves that same song locally at its list position. Tags are built from each property's option
 * id, wrapped in one TagAssignment and sent with the song id. The resulting HTTP status code goes
 * back to the caller, or null if the request throws first.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.songs.Song;

import java.util.ArrayList;
import java.util.List;

public class AssignSongTagsLoader extends AsyncTaskLoaderBase<Integer> {

    @SuppressWarnings("unused")
    public static final String TAG = AssignSongTagsLoader.class.getSimpleName();

    private SongsApi songsApi;
    private SongsDataHelper songsDataHelper;

    /**
     * Used only for the local save after a successful assignment.
     */
    private int position;
    private Song song;

    public AssignSongTagsLoader(Context c, Song song, int position, SongsApi songsApi, SongsDataHelper songsDataHelper) {
        super(c);
        this.song = song;
        this.songsApi = songsApi;
        this.songsDataHelper = songsDataHelper;
        this.position = position;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public Integer loadInBackground() {
        Integer HttpStatusCode = null;
        // Create a TagAssignment of all the tags on the Song object as-is
        List<Tag> tags = new ArrayList<>();
        // Each tag carries just the option id. An empty property list produces an assignment with
        // no tags.
        for (Property p : song.getProperties()) {
            Tag tag = new Tag();
            tag.setId(p.getOptionId());
            tags.add(tag);
        }
        TagAssignment tagAssignment = TagAssignment.newTagAssignment(tags);
        try {
            // The code is stored before the success check, so a rejected request still returns its
            // code.
            HttpStatusCode = songsApi.assignTag(getContext(), song.getId(), tagAssignment);
            if (ApiUtils.getInstance().isSuccessCode(HttpStatusCode)) {
                // just save the song
                if (song != null && songsDataHelper != null) {
                    // The song passed in is saved, because the API call returns only a status
                    // code.
                    songsDataHelper.saveSong(song, position, false, false, false, false, false, false, getContext());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error updating song: " + ex);
        }
        return HttpStatusCode;
    }

    @Override
    protected void onReleaseResources(Integer httpStatusCode) {
    }
}
