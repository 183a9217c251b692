/*
 * Binds pages of Media items into a RecyclerView that shows either square grid cells or list rows,
 * chosen by setGridLayout before holders are created. The paging base class diffs incoming pages
 * with MEDIA_DIFF_CALLBACK and calls onBindViewHolder. That method either loads a remote thumbnail
 * through the shared Universal Image Loader instance or, for an empty thumbnail URL, paints a
 * colored tile with a per-type icon cached at construction. Grid cell height comes from
 * onColumnWidthChanged and is read only when a holder is built. A static listener fades in each
 * thumbnail URI only the first time it loads in the process.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.media.MediasApiConstants;
import com.elrinix.pco.models.media.Media;
import com.elrinix.pco.utils.StringUtils;
import com.elrinix.planningcenteronline.views.AutoFitGridLayoutRecyclerView;
import com.elrinix.planningcenteronline.views.ImageViewAwareFixed;
import com.elrinix.planningcenteronline.views.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MediaIndexRecyclerAdapter extends PagedListAdapter<Media, MediaIndexRecyclerAdapter.MediaViewHolder>
        implements AutoFitGridLayoutRecyclerView.AutoFitInterface {

    /**
     * Item identity is the numeric id. Content equality covers only the five fields that the bound
     * views and icon depend on, so a change to any other Media field does not cause a rebind.
     */
    private static final DiffUtil.ItemCallback<Media> MEDIA_DIFF_CALLBACK = new DiffUtil.ItemCallback<Media>() {
        @Override
        public boolean areContentsTheSame(Media oldMedia, Media newMedia) {
            return TextUtils.equals(oldMedia.getTitle(), newMedia.getTitle()) &&
                    (oldMedia.getThumbnailUrl() == null && newMedia.getThumbnailUrl() == null || TextUtils.equals(oldMedia.getThumbnailUrl(), newMedia.getThumbnailUrl())) &&
                    TextUtils.equals(oldMedia.getTitleHash(), newMedia.getTitleHash()) &&
                    TextUtils.equals(oldMedia.getMediaType(), newMedia.getMediaType()) &&
                    TextUtils.equals(oldMedia.getMediaTypeName(), newMedia.getMediaTypeName());
        }

        @Override
        public boolean areItemsTheSame(Media oldMedia, Media newMedia) {
            return oldMedia.getId() == newMedia.getId();
        }
    };

    /**
     * Process-wide loader singleton; the library requires it to be initialized before the first
     * displayImage call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * One listener serves every binding, and its list of seen URIs is static, so it is also shared
     * across adapter instances.
     */
    private AnimateFirstDisplayListener displayListener = new AnimateFirstDisplayListener();

    /**
     * Grid cell height in pixels, kept equal to the latest column width so cells are square; it is
     * zero until onColumnWidthChanged runs.
     */
    private int itemHeight;

    private View.OnClickListener clickListener;

    /**
     * False until setGridLayout(true) is called. It decides the view type and whether new holders
     * get the fixed height.
     */
    private boolean gridLayout;

    private DisplayImageOptions displayOptions;

    private Context context;

    /**
     * One drawable per media type key, filled once in the constructor; a type that is not a key in
     * MediasApiConstants.mediaTypeNames has no entry.
     */
    private Map<String, Drawable> typeDrawables = new HashMap<>();

    public MediaIndexRecyclerAdapter(View.OnClickListener clickListener, Context context) {
        super(MEDIA_DIFF_CALLBACK);
        this.clickListener = clickListener;
        this.context = context;
        // The same placeholder covers loading, an empty URI and failure. Both the displayer and
        // the listener use a fade duration of 0.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_media_thumbnail_placeholder)
                .showImageForEmptyUri(R.drawable.no_media_thumbnail_placeholder)
                .showImageOnFail(R.drawable.no_media_thumbnail_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();
        loadTypeDrawables(context);
        // Stable ids keep RecyclerView's views and change animations tied to Media ids across page
        // updates; getItemId supplies them.
        setHasStableIds(true);
    }

    private Drawable getTypeDrawable(String mediaType) {
        // Returns null for a type missing from the map, and binding a null drawable clears the
        // icon.
        return typeDrawables.get(mediaType);
    }

    private void loadTypeDrawables(Context context) {
        // Each key gets its icon from MediaThumbnailUtils.getMediaTypeIcon, which falls back to
        // the image icon for keys it does not list.
        for (String mediaType : MediasApiConstants.mediaTypeNames.keySet()) {
            typeDrawables.put(mediaType, ContextCompat.getDrawable(context, MediaThumbnailUtils.getMediaTypeIcon(mediaType)));
        }
    }

    @Override
    public void onColumnWidthChanged(int width) {
        // Height equals width to make cells square: a 240 px column gives 240 px tall items.
        // Holders that already exist keep the height they were built with.
        itemHeight = width;
    }

    @Override
    public long getItemId(int position) {
        Media media = getItem(position);
        // Placeholders for items not yet paged in are null and report NO_ID.
        return media != null ? media.getId() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type. 0 selects the grid item layout and 1 selects the list
        // row in onCreateViewHolder.
        return gridLayout ? 0 : 1;
    }

    /**
     * Sends one insert notification per index, 0 to size - 1. Does nothing when getCurrentList() is null.
     */
    public void notifyAllItemsInserted() {
        if (getCurrentList() != null) {
            for (int i = 0; i < getCurrentList().size(); i++) {
                notifyItemInserted(i);
            }
        }
    }

    /**
     * Same pattern as above, with removals. Each removal is at index 0, where the next remaining
     * item stands once the one before it is removed.
     */
    public void notifyAllItemsRemoved() {
        if (getCurrentList() != null) {
            for (int i = 0; i < getCurrentList().size(); i++) {
                notifyItemRemoved(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        // getItem returns null for a position whose page has not loaded yet, and in that case the
        // holder keeps whatever it showed last.
        Media media = getItem(position);
        if (media != null) {
            String thumbnailUrl = media.getThumbnailUrl();
            // Only the exact empty string takes the no-thumbnail path; a null URL goes to the
            // loader branch.
            if ("".equals(thumbnailUrl)) {
                // Cancels any load still pending for this recycled view, so a late bitmap from an
                // earlier item cannot cover the colored tile.
                imageLoader.cancelDisplayTask(new ImageViewAwareFixed(holder.thumbnailView, false));
                holder.thumbnailView.setImageDrawable(null);
                // The color is picked from the first character of the title hash, so a given title
                // always gets the same tile color.
                holder.thumbnailView.setBackgroundColor(MediaThumbnailUtils.getThumbnailBackgroundColor(context, media.getTitleHash()));
                holder.noThumbnailIcon.setImageDrawable(getTypeDrawable(media.getMediaType()));
                holder.noThumbnailIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                holder.noThumbnailIcon.setVisibility(View.INVISIBLE);
                // Relative thumbnail paths are resolved against the API host
                if (thumbnailUrl != null && !thumbnailUrl.startsWith("https:")) {
                    thumbnailUrl = "https://" + ApiConstants.getApiHost() + thumbnailUrl;
                }
                // The loader keys its pending task by the wrapped view, so binding the same
                // ImageView again replaces the earlier request for that view.
                ImageViewAwareFixed thumbImage = new ImageViewAwareFixed(holder.thumbnailView, false);
                imageLoader.displayImage(thumbnailUrl, thumbImage, displayOptions, displayListener);
            }
            holder.titleView.setText(StringUtils.trimOrEmpty(media.getTitle()));
            holder.typeNameView.setText(StringUtils.trimOrEmpty(media.getMediaTypeName()));
            // The plain tag holds the adapter position and the keyed tag holds the Media, so the
            // shared click listener can tell from the view alone which item was tapped.
            holder.itemView.setTag(position);
            holder.itemView.setTag(com.elrinix.PlanningCenter.R.id.MEDIA_TAG_KEY, media);
        }
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_index_grid_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_index_list_row, parent, false);
        }
        // Every holder attaches the same click listener to its whole item view.
        return new MediaViewHolder(v, clickListener);
    }

    public void setGridLayout(boolean gridLayout) {
        this.gridLayout = gridLayout;
    }

    /**
     * Non-static so that the constructor can read the adapter's gridLayout and itemHeight.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        View itemContainer;
        ImageView thumbnailView;
        ImageView noThumbnailIcon;
        TextView titleView;
        TextView typeNameView;

        public MediaViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            itemContainer = ViewUtils.findView(itemView, com.elrinix.PlanningCenter.R.id.media_item_container);
            thumbnailView = (ImageView) ViewUtils.findView(itemView, com.elrinix.PlanningCenter.R.id.media_thumbnail);
            noThumbnailIcon = (ImageView) ViewUtils.findView(itemView, com.elrinix.PlanningCenter.R.id.media_no_thumbnail_icon);
            titleView = (TextView) ViewUtils.findView(itemView, com.elrinix.PlanningCenter.R.id.media_title);
            typeNameView = (TextView) ViewUtils.findView(itemView, com.elrinix.PlanningCenter.R.id.media_type_name);
            // The height is fixed only at creation. In list mode the layout's own height is left
            // as it is.
            if (gridLayout) {
                itemView.getLayoutParams().height = itemHeight;
            }
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so one set of already-faded URIs is shared by every adapter and
         * loader thread. It grows by one entry per new URI for the life of the process, and each
         * contains check is a linear scan.
         */
        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Failed loads are not recorded, so a later successful load of the same URI still
            // fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (!displayedImageUris.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }
}
