package com.elrinix.planningcenteronline.audioplayer;

import android.graphics.Bitmap;

/**
 * Bitmap operations for the player's artwork.
 */
public class BitmapHelper {

    /**
     * A copy of the bitmap scaled to exactly width x height, filtered for a smooth result.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
