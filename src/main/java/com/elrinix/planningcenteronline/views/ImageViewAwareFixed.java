package com.elrinix.planningcenteronline.views;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The view is read back through viewRef.get(), which may return null, so each lookup here checks for
 * that before using it.
 */
public class ImageViewAwareFixed extends ImageViewAware {

    public ImageViewAwareFixed(ImageView imageView) {
        super(imageView);
    }

    public ImageViewAwareFixed(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }

    /**
     * While the view still exists, the scale type is built from it; otherwise the superclass result is used.
     */
    @Override
    public ViewScaleType getScaleType() {
        ImageView iv = (ImageView) viewRef.get();
        return iv != null ? ViewScaleType.fromImageView(iv) : super.getScaleType();
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView) view).setImageDrawable(drawable);
        // An AnimationDrawable doesn't run until started, so it is started as soon as it is set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    @Override
    public ImageView getWrappedView() {
        return super.getWrappedView();
    }

    // falls back to the image view's max height when no height is known
    @Override
    public int getHeight() {
        int height = super.getHeight();
        // Zero or negative counts as unknown, and the view's max height is used instead. The same
        // rule applies to width below.
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = imageView.getMaxHeight();
            }
        }
        return height;
    }

    // falls back to the image view's max width when no width is known
    @Override
    public int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                width = imageView.getMaxWidth();
            }
        }
        return width;
    }


}
