/*
 * Loads the medias of one organization and media type that match a filter string through the
 * medias helper, then stores a hash of each returned item's title on that item. It observes the
 * medias URI, including descendant URIs.
 */
package com.elrinix.pco.content.media.loaders;

import android.content.Context;
import android.database.ContentObserver;

import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.media.MediasDataHelper;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.utils.CryptographyUtils;

import java.util.List;

public class MediasByTypeWithFilteringLoader extends AsyncTaskLoaderBase<List<Media>> {

    /**
     * Copy of the constructor's context, which loadInBackground passes to the helper in place of
     * getContext().
     */
    Context context;
    private int organizationId;
    private String mediaType;
    private String filter;
    private MediasDataHelper mediasHelper;

    public MediasByTypeWithFilteringLoader(int organizationId, String mediaType, String filter, MediasDataHelper mediasHelper, Context context) {
        super(context);
        this.context = context;
        this.organizationId = organizationId;
        this.mediaType = mediaType;
        this.filter = filter;
        this.mediasHelper = mediasHelper;
    }

    @Override
    protected void registerContentObserver(ContentObserver contentObserver) {
        getContext().getContentResolver().registerContentObserver(PCOContentProvider.Medias.CONTENT_URI, true, contentObserver);
    }

    @Override
    public List<Media> loadInBackground() {
        List<Media> data = mediasHelper.findMediasByType(organizationId, mediaType, filter, context);
        // A null result is returned as is, and an empty list simply skips the loop.
        if (data != null) {
            for (Media item : data) {
                // Hash only the alphanumeric part of the title
                String cleaned = item.getTitle().replaceAll("[^A-Za-z0-9]","");
                // The regex removes every character outside ASCII letters and digits, so "Amazing
                // Grace (Live)" becomes "AmazingGraceLive". Accented letters such as é are removed
                // as well, and titles that differ only in punctuation or spacing get equal hashes.
                item.setTitleHash(CryptographyUtils.hash(cleaned));
            }
        }
        return data;
    }

    @Override
    protected void onReleaseResources(List<Media> data) {}
}
