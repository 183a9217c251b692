/*
 * Gives album artwork its own lazily created, process-wide image loader, kept apart from
 * ImageLoader's default instance.
 */
package com.elrinix.planningcenteronline.audioplayer;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumArtworkImageLoader extends ImageLoader {

    /**
     * volatile makes the double-checked locking below hand other threads a fully built instance.
     */
    private static volatile AlbumArtworkImageLoader instance;

    public static AlbumArtworkImageLoader getInstance() {
        if (instance == null) {
            synchronized (AlbumArtworkImageLoader.class) {
                if (instance == null) {
                    instance = new AlbumArtworkImageLoader();
                }
            }
        }
        return instance;
    }

}
