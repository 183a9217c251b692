package com.elrinix.planningcenteronline.blur;

import android.graphics.Bitmap;

/**
 * Interface for a blur process
 */
interface BlurProcess {
    /**
     * Returns a blurred bitmap of original at the given radius.
     */
    public Bitmap blur(Bitmap original, float radius);
}
