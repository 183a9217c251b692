/*
 * Blurs a bitmap and returns the blurred result as a new bitmap. blur first runs a horizontal
 * sliding-window pass over each row into separate red, green and blue arrays. It then runs a
 * vertical pass over each column of those arrays and writes the result back into the pixel buffer.
 * Both passes share the circular stack of window entries, the edge-index cache vmin and the
 * division table dv. At the image edges the first or last pixel of a row or column is repeated.
 */
package com.elrinix.planningcenteronline.blur;

import android.graphics.Bitmap;

/**
 * Blur using the Java implementation of Mario Klingemann's stack blur: a box-like blur whose
 * weights fall off linearly from the centre pixel, done as one horizontal and one vertical pass
 * over the pixels of a copy of the original.
 */
class JavaBlurProcess implements BlurProcess {

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        // A mutable ARGB_8888 copy is needed so the pixels can be read and written back without
        // changing original; a radius that rounds below 1 returns this copy unblurred.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.round(radius);
        if (r < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the window width in pixels; with r = 2 it is 5, and the weights across the window
        // are 1, 2, 3, 2, 1.
        int div = r + r + 1;

        int[] red = new int[wh];
        int[] green = new int[wh];
        int[] blue = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];

        // divsum becomes (r + 1) squared, the total of the weights, and dv maps a weighted sum
        // straight to its average. With r = 2, divsum is 9, and a window of all 255 gives dv[2295]
        // = 255. The largest sum is 255 times divsum, so 256 * divsum entries always suffice.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        // stack is a circular buffer of the div window entries, and stackpointer marks the centre
        // entry.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = r + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // Primes the window for the row's first pixel. Positions left of the row repeat pixel
            // 0, positions past its end repeat the last pixel, outsum collects the centre and left
            // half, and insum collects the right half.
            for (i = -r; i <= r; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + r];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = r;

            for (x = 0; x < w; x++) {
                red[yi] = dv[rsum];
                green[yi] = dv[gsum];
                blue[yi] = dv[bsum];

                // Slide step: each pixel in the left half loses one weight unit. The oldest entry
                // then leaves outsum, and its slot is refilled with the pixel entering on the
                // right.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // Adding div keeps the index non-negative before the modulo; this slot holds the
                // leftmost, oldest entry.
                stackstart = stackpointer - r + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (y == 0) {
                    // The clamped index of the entering pixel depends only on x, so it is computed
                    // on the first row and reused for every later row.
                    vmin[x] = Math.min(x + r + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                // The right half gains one weight unit per pixel, then the new centre entry moves
                // from insum to outsum.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // yp starts r rows above the top, and Math.max clamps those positions to row 0.
            yp = -r * w;
            for (i = -r; i <= r; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + r];

                sir[0] = red[yi];
                sir[1] = green[yi];
                sir[2] = blue[yi];

                rbs = r1 - Math.abs(i);

                rsum += red[yi] * rbs;
                gsum += green[yi] * rbs;
                bsum += blue[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // Stepping down stops at the last row, so window positions past the bottom repeat
                // row hm.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = r;
            for (y = 0; y < h; y++) {
                // keeps the alpha channel of the original pixel
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - r + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // vmin is reused here and now holds the row offset of the entering pixel; it
                    // is rewritten while the first column runs, after the horizontal pass no
                    // longer needs it.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = red[p];
                sir[1] = green[p];
                sir[2] = blue[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
