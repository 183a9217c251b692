/*
 * Sends the full set of tags held in an arrangement's properties to the server, then saves the
 * arrangement locally once the server reports success. loadInBackground turns each property's
 * option id into a Tag and wraps the tags in one TagAssignment. It sends that assignment with the
 * song and arrangement ids. The HTTP status code is returned, or null when the request throws
 * before a code arrives.
 */
package com.elrinix.pco.content.songs.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.util.Log;

import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.songs.ArrangementsDataHelper;
import com.elrinix.pco.models.properties.Property;
import com.elrinix.pco.models.properties.Tag;
import com.elrinix.pco.models.properties.TagAssignment;
import com.elrinix.pco.models.songs.Arrangement;

import java.util.ArrayList;
import java.util.List;

public class AssignArrangementTagsLoader extends AsyncTaskLoaderBase<Integer> {

    @SuppressWarnings("unused")
    public static final String TAG = UpdateArrangementLoader.class.getSimpleName();

    private SongsApi songsApi;
    private ArrangementsDataHelper arrangementsDataHelper;

    private Arrangement arrangement;

    public AssignArrangementTagsLoader(Context c, Arrangement arrangement, SongsApi songsApi, ArrangementsDataHelper arrangementsDataHelper) {
        super(c);
        this.arrangement = arrangement;
        this.songsApi = songsApi;
        this.arrangementsDataHelper = arrangementsDataHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver observer) {
    }

    @Override
    public Integer loadInBackground() {
        // Null until the API returns, so a null result tells the caller the request never produced
        // a status code.
        Integer HttpStatusCode = null;
        List<Tag> tags = new ArrayList<>();
        // Each property becomes a tag holding only its option id. An empty property list sends an
        // assignment with no tags.
        for (Property p : arrangement.getProperties()) {
            Tag tag = new Tag();
            tag.setId(p.getOptionId());
            tags.add(tag);
        }
        TagAssignment tagAssignment = TagAssignment.newTagAssignment(tags);
        try {
            HttpStatusCode = songsApi.assignArrangementTags(getContext(),
                    arrangement.getSongId(),
                    arrangement.getId(),
                    tagAssignment);
            // A non-success code is still returned to the caller but skips the local save.
            if (ApiUtils.getInstance().isSuccessCode(HttpStatusCode)) {
                // just save the arrangement
                if (arrangement != null && arrangementsDataHelper != null) {
                    // The arrangement passed in is the one saved, because this call yields only a
                    // status code and no server copy.
                    arrangementsDataHelper.saveArrangement(arrangement, false, false, false, getContext());
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error updating arrangement: " + ex);
        }
        return HttpStatusCode;
    }

    @Override
    protected void onReleaseResources(Integer httpStatusCode) {
    }
}
