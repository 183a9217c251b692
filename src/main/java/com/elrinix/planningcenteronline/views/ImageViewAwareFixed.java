package com.elrinix.planningcenteronline.views;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import qf.h_2;

import vf.d_2;

/**
 * The view is read back through a.get(), which may return null, so each lookup here checks for
 * that before using it.
 */
public class ImageViewAwareFixed extends d_2 {

    public ImageViewAwareFixed(ImageView imageView) {
        super(imageView);
    }

    public ImageViewAwareFixed(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * While the view still exists, h_2 is built from it; otherwise the superclass result is used.
     */
    @Override
    public h_2 d() {
        ImageView iv = (ImageView) a.get();
        return iv != null ? h_2.a(iv) : super.d();
    }

    @Override
    protected void f(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void g(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // An AnimationDrawable doesn't run until started, so it is started as soon as it is set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    @Override
    public ImageView a() {
        return (ImageView) super.a();
    }

    // falls back to the image view's max height when no height is known
    @Override
    public int m() {
        int height = super.m();
        // Zero or negative counts as unknown, and the view's max height is used instead. The same
        // rule applies to width below.
        if (height <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                height = imageView.getMaxHeight();
            }
        }
        return height;
    }

    // falls back to the image view's max width when no width is known
    @Override
    public int n() {
        int width = super.n();
        if (width <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) {
                width = imageView.getMaxWidth();
            }
        }
        return width;
    }


}
