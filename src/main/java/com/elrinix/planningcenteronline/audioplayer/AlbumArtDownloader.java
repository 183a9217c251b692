package com.elrinix.planningcenteronline.audioplayer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.elrinix.pco.api.organization.CacheFactory;
import com.elrinix.pco.api.organization.interfaces.AudioAttachmentCache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import uf.a_2;

public class AlbumArtDownloader extends a_2  {

    private AudioAttachmentCache audioCache = CacheFactory.getInstance().getAudioAttachmentCache();

    public AlbumArtDownloader(Context context) {
        super(context);
    }

    @Override
    protected InputStream h(String imageUri, Object extra) {

        byte[] data = null;

        if (imageUri != null && imageUri.startsWith("cache://")) {
            String key = imageUri.substring("cache://".length());
            if (audioCache.isCached(a_5, key)) {
                Uri fileUri = audioCache.getCacheUri(a_5, key, false);
                MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                metaRetriver.setDataSource(a_5, fileUri);
                // getEmbeddedPicture returns null when the file carries no picture.
                data = metaRetriver.getEmbeddedPicture();
            }
        }

        if (data == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return new ByteArrayInputStream(data);

    }
}
