/*
 * Shows the fragment's media list as rows or grid cells, each with a title and either a thumbnail
 * loaded through Universal Image Loader or, when the thumbnail URL is empty, a coloured tile with
 * the type icon. The list is held by reference, so the owner changes it and then calls a notify
 * method. gridMode selects the view type and with it the layout that gets inflated. The column
 * width reported through AutoFitInterface becomes the grid cell height, making cells square. Each
 * item view carries its position as a tag for the shared click listener.
 */
package com.elrinix.planningcenteronline.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiConstants;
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
import java.util.LinkedList;
import java.util.List;

public class MediasByTypeRecyclerAdapter extends RecyclerView.Adapter<MediasByTypeRecyclerAdapter.MediaHolder> implements AutoFitGridLayoutRecyclerView.AutoFitInterface {

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final Context context;
    private final List<Media> medias;
    private final View.OnClickListener itemClickListener;
    /**
     * Fades a thumbnail in only the first time its URL is shown, not on every rebind.
     */
    AnimateFirstDisplayListener animateListener = new AnimateFirstDisplayListener();

    private final DisplayImageOptions displayOptions;

    /**
     * Set by onColumnWidthChanged and read when grid holders are created; it stays 0 until a width
     * is reported.
     */
    private int itemHeight;
    private boolean gridMode;
    private Drawable typeIcon;

    public MediasByTypeRecyclerAdapter(List<Media> medias, View.OnClickListener itemClickListener, Context context) {
        this.context = context;
        this.medias = medias;

        // The same placeholder covers loading, an empty URI and failure; a zero fade duration
        // makes the displayer show the bitmap without animating.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_media_thumbnail_placeholder)
                .showImageForEmptyUri(R.drawable.no_media_thumbnail_placeholder)
                .showImageOnFail(R.drawable.no_media_thumbnail_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();

        this.itemClickListener = itemClickListener;
        // Stable ids come from media ids, so RecyclerView can match items across
        // notifyDataSetChanged; this relies on ids being unique within the list.
        setHasStableIds(true);
    }

    @Override
    public void onColumnWidthChanged(int columnWidth) {
        itemHeight = columnWidth;
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    @Override
    public long getItemId(int position) {
        return medias.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // All items share one view type per mode: 0 inflates the grid cell layout and 1 the list
        // row.
        if (gridMode) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Sends one insertion per index in ascending order; toggleGridView calls it after swapping the
     * layout manager.
     */
    public void notifyAllItemsInserted() {
        for (int i = 0; i < medias.size(); i++) {
            notifyItemInserted(i);
        }
    }

    /**
     * Runs once per item in the list, so the number of removals matches the item count.
     */
    public void notifyAllItemsRemoved() {
        for (int i = 0; i < medias.size(); i++) {
            // Each removal is at index 0, where the next remaining item stands.
            notifyItemRemoved(0);
        }
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        Media media = medias.get(position);

        String thumbnailUrl = media.getThumbnailUrl();
        // Only an exact empty string takes this branch; a null URL goes on to the image loader,
        // whose empty-URI option shows the placeholder.
        if ("".equals(thumbnailUrl)) {
            // Cancels any load still pending for this recycled view, so an image requested for an
            // earlier item cannot land on it.
            imageLoader.cancelDisplayTask(new ImageViewAwareFixed(holder.thumbnail, false));
            holder.thumbnail.setImageDrawable(null);
            // The colour comes from the title hash, so a given title always gets the same tile
            // colour.
            holder.thumbnail.setBackgroundColor(MediaThumbnailUtils.getThumbnailBackgroundColor(context, media.getTitleHash()));
            holder.noThumbnailIcon.setImageDrawable(typeIcon);
            holder.noThumbnailIcon.setVisibility(View.VISIBLE);
        } else {
            holder.noThumbnailIcon.setVisibility(View.INVISIBLE);
            if (thumbnailUrl != null && !thumbnailUrl.startsWith("https:")) {
                thumbnailUrl = "https://" + ApiConstants.getApiHost() + thumbnailUrl;
            }
            ImageViewAwareFixed imageViewAware = new ImageViewAwareFixed(holder.thumbnail, false);
            imageLoader.displayImage(
                    thumbnailUrl,
                    imageViewAware,
                    displayOptions,
                    animateListener
            );
        }
        holder.title.setText(StringUtils.trimOrEmpty(media.getTitle()));

        // The position is stored at bind time and read back by the fragment's click listener.
        holder.itemView.setTag(position);
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.medias_by_type_grid_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.medias_by_type_list_row, parent, false);
        }
        return new MediaHolder(itemView);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * The cached icon is shared by every tile without a thumbnail; until this is called it is null
     * and those tiles show no icon.
     */
    public void updateTypeIcon(String mediaType, Context context) {
        typeIcon = ContextCompat.getDrawable(context, MediaThumbnailUtils.getMediaTypeIconByName(mediaType));
    }

    class MediaHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        ImageView noThumbnailIcon;
        TextView title;

        MediaHolder(View view) {
            super(view);
            view.setOnClickListener(itemClickListener);
            container = ViewUtils.findView(view, R.id.media_item_container);
            thumbnail = (ImageView) ViewUtils.findView(view, R.id.media_thumbnail);
            noThumbnailIcon = (ImageView) ViewUtils.findView(view, R.id.media_no_thumbnail_icon);
            title = (TextView) ViewUtils.findView(view, R.id.media_title);
            // gridMode and itemHeight are read once when the holder is created, so later changes
            // reach only newly created holders.
            if (gridMode) {
                view.getLayoutParams().height = itemHeight;
            }
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so URLs already shown are remembered across all adapters; the synchronized
         * wrapper guards access from image-loader callbacks, and the list grows by one entry per
         * distinct URL.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(
                new LinkedList<>()
        );

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Checked before adding, so the fade runs at most once per URL.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
