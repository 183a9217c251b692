/*
 * Binds recording search results into RecyclerView rows: title, "by" plus author, a thumbnail
 * loaded through Universal Image Loader, and play, pause and preparing state for a preview. Row
 * taps and play button taps go to two listeners supplied by the caller, and both views carry the
 * adapter position as their tag, which is how a listener finds its result. Preview state is read
 * from each result's isPlayingPreview and isPreparingPreview flags, so a caller changes those
 * flags and notifies the adapter to redraw the row.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.RehearsalMixSearchResult;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PopularRecordingsSearchResultsRecyclerAdapter
        extends RecyclerView.Adapter<PopularRecordingsSearchResultsRecyclerAdapter.PopularRecordingsSearchResultsViewHolder> {

    private View.OnClickListener itemClickListener;
    private View.OnClickListener previewClickListener;
    /**
     * Held by reference and read directly for size and items, so a caller that changes the list
     * must notify the adapter.
     */
    private List<RehearsalMixSearchResult> results;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;


    static class PopularRecordingsSearchResultsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView authorText;
        ImageView thumbnailImage;
        View playPauseButton;
        View playIcon;
        View pauseIcon;
        View preparingIndicator;

        public PopularRecordingsSearchResultsViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.song_title);
            authorText = (TextView) view.findViewById(R.id.author_info);
            thumbnailImage = (ImageView) view.findViewById(R.id.preview_thumbnail);
            playPauseButton = view.findViewById(R.id.preview_play_pause_button);
            playIcon = view.findViewById(R.id.preview_play);
            pauseIcon = view.findViewById(R.id.preview_pause);
            preparingIndicator = view.findViewById(R.id.preview_preparing);
        }
    }

    public PopularRecordingsSearchResultsRecyclerAdapter(Context context, List<RehearsalMixSearchResult> results,
                                                         View.OnClickListener clickListener, View.OnClickListener previewClickListener) {
        this.results = results;
        this.itemClickListener = clickListener;
        this.previewClickListener = previewClickListener;

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.audio_default_album_art);

        // The default album art shows while loading, for an empty URI and on failure, and loaded
        // images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnFail(drawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public PopularRecordingsSearchResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater
                .inflate(R.layout.popular_recording_search_results_list_row, parent, false);

        return new PopularRecordingsSearchResultsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PopularRecordingsSearchResultsViewHolder holder, int position) {
        RehearsalMixSearchResult result = results.get(position);

        holder.titleText.setText(result.getTitle());
        holder.authorText.setText("by " + result.getAuthor());

        // Called on every bind, so a recycled image view is pointed at the new result's thumbnail
        // instead of keeping the old one.
        imageLoader.displayImage(result.getThumbnail(), holder.thumbnailImage, displayOptions);

        holder.playPauseButton.setOnClickListener(previewClickListener);
        // Stored as an Integer, so listeners recover the result by casting the tag back and
        // indexing the list.
        holder.playPauseButton.setTag(Integer.valueOf(position));

        // Exactly one of the play and pause icons is visible: pause while a preview plays, play
        // otherwise.
        if (result.isPlayingPreview()) {
            holder.pauseIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
        } else {
            holder.pauseIcon.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        // Disabled only while the preview is preparing, so taps are ignored until it is ready; the
        // branch below sets it enabled again in the other case.
        holder.playPauseButton.setEnabled(!result.isPreparingPreview());

        if (result.isPreparingPreview()) {
            // Visibility is changed only when it differs from the current value.
            if (holder.preparingIndicator.getVisibility() != View.VISIBLE) {
                holder.preparingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            holder.playPauseButton.setEnabled(true);
            if (holder.preparingIndicator.getVisibility() != View.GONE) {
                holder.preparingIndicator.setVisibility(View.GONE);
            }
        }

        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
