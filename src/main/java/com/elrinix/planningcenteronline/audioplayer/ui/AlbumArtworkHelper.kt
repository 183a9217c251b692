/*
 * Builds Universal Image Loader display options for artwork and loads images, retrying once with a
 * fallback URL when the first request fails. Both option builders cache in memory and on disk and
 * use a fade displayer with zero duration. They differ only in whether the given drawable is also
 * shown after a failed load. The display helpers start the fallback request without a listener, so
 * a failing fallback ends the chain. The scaled loader instead forwards every event to the
 * caller's listener, including the fallback's outcome.
 */
package com.elrinix.planningcenteronline.audioplayer.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.elrinix.planningcenteronline.audioplayer.BitmapHelper
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
import com.nostra13.universalimageloader.core.imageaware.ImageAware
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

object AlbumArtworkHelper {

    /**
     * The drawable appears only for a null or empty URI. A failed load sets no image of its own
     * here.
     */
    fun createPlaceholderOptions(imageResource: Drawable?): DisplayImageOptions {
        return DisplayImageOptions.Builder()
            .showImageForEmptyUri(imageResource)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(FadeInBitmapDisplayer(0))
            .build()
    }

    /**
     * Here the same drawable also replaces the image when loading fails.
     */
    fun createPlaceholderAndEmptyOptions(imageResource: Drawable?): DisplayImageOptions {
        return DisplayImageOptions.Builder()
            .showImageForEmptyUri(imageResource)
            .showImageOnFail(imageResource)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(FadeInBitmapDisplayer(0))
            .build()
    }

    fun loadArtworkIntoImageView(imageLoader: ImageLoader,
                                 imageUrl: String?,
                                 imageView: ImageView,
                                 options: DisplayImageOptions,
                                 fallbackUrl: String?,
                                 fallbackOptions: DisplayImageOptions) {
        // The fallback needs the concrete view from the callback, so the view passed in here is
        // the one it reuses.
        imageLoader.displayImage(imageUrl, imageView, options, object : SimpleImageLoadingListener() {
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                // If the callback gives no ImageView, nothing happens after the failure.
                if (view is ImageView) {
                    imageLoader.displayImage(
                        fallbackUrl, view
                        , fallbackOptions, null
                    )
                }
            }

        })
    }

    fun loadScaledArtwork(imageLoader: ImageLoader,
                          imageUrl: String?,
                          options: DisplayImageOptions,
                          fallbackUrl: String?,
                          imageLoadingListener: ImageLoadingListener) {
        // The first request asks for a target size of 800 by 480, and the caller's listener sees
        // its start, completion and cancellation through this wrapper.
        imageLoader.loadImage(imageUrl, ImageSize(800, 480), options, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage)
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                // The fallback passes no target size and hands the caller's listener straight to
                // the loader. Its success or failure therefore goes to the caller without a
                // further retry. Without a fallback URL, the original failure is reported instead.
                if (fallbackUrl != null) {
                    imageLoader.loadImage(fallbackUrl, null, options, imageLoadingListener)
                } else {
                    imageLoadingListener.onLoadingFailed(imageUri, view, failReason)
                }
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
                imageLoadingListener.onLoadingStarted(imageUri, view)
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                imageLoadingListener.onLoadingCancelled(imageUri, view)
            }
        })
    }

    fun loadArtworkIntoImageAware(imageLoader: ImageLoader,
                                  imageUrl: String?,
                                  imageAware: ImageAware,
                                  options: DisplayImageOptions,
                                  fallbackUrl: String?,
                                  fallbackOptions: DisplayImageOptions) {
        imageLoader.displayImage(imageUrl, imageAware, options, object : SimpleImageLoadingListener() {
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {

                // Unlike the ImageView variant, the fallback is displayed through an
                // ImageViewAwareFixed that wraps the view returned by the callback.
                if (view is ImageView) {
                    imageLoader.displayImage(fallbackUrl, ImageViewAwareFixed(view), fallbackOptions, null)
                }
            }
        })
    }

    /**
     * Delegates to BitmapHelper.scaleBitmap with a fixed 128 by 128 size.
     */
    fun scaleToThumbnail(bitmap: Bitmap): Bitmap {
        return BitmapHelper.scaleBitmap(bitmap, 128, 128)
    }
}
