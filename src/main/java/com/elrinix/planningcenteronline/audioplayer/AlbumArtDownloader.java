package com.elrinix.planningcenteronline.audioplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AlbumArtDownloader extends BaseImageDownloader  {

    private AudioAttachmentCache audioCache = CacheFactory.getInstance().getAudioAttachmentCache();

    public AlbumArtDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) {

        byte[] data = null;

        if (imageUri != null && imageUri.startsWith("cache://")) {
            String key = imageUri.substring("cache://".length());
            if (audioCache.isCached(context, key)) {
                Uri fileUri = audioCache.getCacheUri(context, key, false);
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                try {
                    metaRetriver.setDataSource(context, fileUri);
                    data = metaRetriver.getEmbeddedPicture();
                } finally {
                    try {
                        metaRetriver.release();
                    } catch (Exception ignored) {
                        // nothing more to free
                    }
                }
            }
        }

        if (data == null) {
            // An empty stream instead of null when no picture was found.
            return new ByteArrayInputStream(new byte[0]);
        }
        return new ByteArrayInputStream(data);

    }
}
