/*
 * Loads, off the main thread, the cover art embedded in a cached audio attachment, or a bundled
 * default image when there is none. It derives a cache key from the item's attachment, asks the
 * cache whether that file is stored locally, and only then reads the picture bytes. When the
 * loader discards a result, the bitmap is recycled.
 */
package com.elrinix.planningcenteronline.audioplayer.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;
import com.elrinix.pco.content.AsyncTaskLoaderBase;
import com.elrinix.pco.models.media.AudioPlayListItem;

public class AudioFileEmbeddedPictureLoader extends AsyncTaskLoaderBase<Bitmap> {

    private AudioPlayListItem audioItem;
    private AudioAttachmentCache attachmentCache;

    public AudioFileEmbeddedPictureLoader(Context context, AudioPlayListItem audioItem, AudioAttachmentCache attachmentCache) {
        super(context);
        this.audioItem = audioItem;
        this.attachmentCache = attachmentCache;
    }

    @Override
    public Bitmap loadInBackground() {

        Bitmap embeddedPicture = null;

        try {
            String audioKey = audioItem.getAttachment().generateCacheKey();
            byte[] data = null;
            // Nothing is fetched here. If the file is not cached, data stays null and the default
            // artwork is used.
            if (attachmentCache.isCached(getContext(), audioKey)) {
                Uri audioFileUri = attachmentCache.getCacheUri(getContext(), audioKey, false);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(getContext(), audioFileUri);
                    data = mediaMetadataRetriever.getEmbeddedPicture();
                } finally {
                    // Called in finally so the retriever is released even when setDataSource or
                    // getEmbeddedPicture throws.
                    mediaMetadataRetriever.release();
                }
            }
            // fall back to the default artwork when there is no embedded picture
            if (data != null && data.length > 0) {
                // BitmapFactory returns null when the bytes cannot be decoded. In that case the
                // result is null and the default image is not used.
                embeddedPicture = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                embeddedPicture = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.audio);
            }
        } catch (Exception e) {
            // no picture is returned when it can't be loaded
        }
        return embeddedPicture;
    }

    @Override
    protected void onReleaseResources(Bitmap bitmap) {
        // The null check covers the null result from a failed load. After recycle the bitmap's
        // pixels are freed, so it must not be drawn again.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }


    @Override
    protected void registerContentObserver(ContentObserver observer) {
        // Not used
    }

}
