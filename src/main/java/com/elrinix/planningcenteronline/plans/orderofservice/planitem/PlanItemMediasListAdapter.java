/*
 * Shows a plan item's media as list rows, each with a title, a thumbnail and an unlink button.
 * getView recycles rows and keeps their views in a PlanItemMediaHolder stored in the row tag. A
 * media item whose thumbnail URL is the empty string gets a colored background and a media-type
 * icon. Any other URL is loaded asynchronously by Universal Image Loader with shared display
 * options, and a URL that does not begin with https: is prefixed with the API host. Each unlink
 * button carries its row position as a tag, so the single unlink listener can tell which media was
 * pressed.
 */
package com.elrinix.planningcenteronline.plans.orderofservice.planitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.media.Media;
import com.elrinix.planningcenteronline.media.MediaThumbnailUtils;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PlanItemMediasListAdapter extends ArrayAdapter<Media> {

    private final LayoutInflater layoutInflater;
    private final int rowLayoutId;
    /**
     * One listener shared by every row's unlink button; when it is null the buttons are hidden.
     */
    private final View.OnClickListener unlinkListener;

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and shared by all rows: the same placeholder is shown while
     * loading, for an empty URI and on failure, results are cached in memory and on disk, and the
     * fade has zero duration.
     */
    private final DisplayImageOptions displayOptions;

    /**
     * One instance serves every row, and its list of shown URLs is static, so it is shared across
     * adapter instances.
     */
    AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();


    public PlanItemMediasListAdapter(Context context, int rowLayoutId, int textViewResourceId, List<Media> objects, View.OnClickListener unlinkListener) {
        super(context, rowLayoutId, textViewResourceId, objects);
        this.layoutInflater = LayoutInflater.from(context);
        this.rowLayoutId = rowLayoutId;
        this.unlinkListener = unlinkListener;

        displayOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.no_media_thumbnail_placeholder)
                        .showImageForEmptyUri(R.drawable.no_media_thumbnail_placeholder)
                        .showImageOnFail(R.drawable.no_media_thumbnail_placeholder)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .displayer(new FadeInBitmapDisplayer(0))
                        .build();
    }

    /**
     * Turns the underscore media type into title form through ApiUtils, maps that name to an icon
     * resource and loads the drawable.
     */
    private Drawable getMediaTypeDrawable(Context context, String mediaType) {
        return ContextCompat.getDrawable(context, MediaThumbnailUtils.getMediaTypeIconByName(ApiUtils.getInstance().formatUnderscoreToTitle(mediaType)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PlanItemMediaHolder holder;
        // The holder is built once per inflated row; the unlink listener is attached here only
        // because it is the same for every position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(rowLayoutId, parent, false);
            holder = new PlanItemMediaHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.media_thumbnail);
            holder.noThumbnailIcon = (ImageView) convertView.findViewById(R.id.media_no_thumbnail_icon);
            holder.title = (TextView) convertView.findViewById(R.id.plan_item_media_title);
            holder.unlinkButton = convertView.findViewById(R.id.unlink_media_button);
            holder.unlinkButton.setOnClickListener(unlinkListener);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.bottomBorder = convertView.findViewById(R.id.bottom_border);

            convertView.setTag(holder);
        } else {
            holder = (PlanItemMediaHolder) convertView.getTag();
        }

        Media media = getItem(position);
        if (media != null) {
            holder.title.setText(media.getTitle());
            String thumbnailUrl = media.getThumbnailUrl();
            // Only the exact empty string takes this branch; a null URL still goes to the image
            // loader, which shows the empty-URI placeholder.
            if("".equals(thumbnailUrl)) {
                // Cancels any pending load bound to this recycled ImageView, so a late bitmap from
                // the row's earlier item cannot cover the colored background.
                imageLoader.cancelDisplayTask(new ImageViewAwareFixed(holder.thumbnail, false));
                holder.thumbnail.setImageDrawable(null);
                // The background color comes from the media's title hash, not from its position.
                holder.thumbnail.setBackgroundColor(MediaThumbnailUtils.getThumbnailBackgroundColor(convertView.getContext(), media.getTitleHash()));
                holder.noThumbnailIcon.setImageDrawable(getMediaTypeDrawable(convertView.getContext(), media.getMediaType()));
                holder.noThumbnailIcon.setVisibility(View.VISIBLE);
            } else {
                holder.noThumbnailIcon.setVisibility(View.INVISIBLE);
                // relative thumbnail paths are served from the API host
                if(thumbnailUrl != null && !thumbnailUrl.startsWith("https:")) {
                    thumbnailUrl = "https://" + ApiConstants.getApiHost() + thumbnailUrl;
                }
                ImageViewAwareFixed imageViewAware = new ImageViewAwareFixed(holder.thumbnail, false);
                // The image loader ties each task to its target view, so a new display call on a
                // recycled row replaces the load started for its previous item.
                imageLoader.displayImage(thumbnailUrl, imageViewAware, displayOptions, animateFirstDisplayListener);
            }
        }
        // Set on every bind because recycled rows move between positions; the unlink listener
        // reads this tag to find the media.
        holder.unlinkButton.setTag(position);
        if(unlinkListener == null) {
            holder.unlinkButton.setVisibility(View.GONE);
        }
        // The last row shows the bottom border instead of a divider. With three items, position 2
        // gets the border and positions 0 and 1 get dividers; both views are set in each branch
        // because rows are reused.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
            holder.bottomBorder.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.bottomBorder.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Per-row cache of view lookups, kept in the row view's tag.
     */
    static class PlanItemMediaHolder {
        ImageView thumbnail;
        ImageView noThumbnailIcon;
        TextView title;
        View unlinkButton;
        View divider;
        View bottomBorder;
    }

    /**
     * Runs the fade animation only the first time a given URL finishes loading with a bitmap.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized static list that grows by one entry for each distinct URL shown; contains
         * scans it from the start.
         */
        static final List<String> displayedImageUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImageUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImageUrls.add(imageUri);
                }
            }
        }
    }
}
