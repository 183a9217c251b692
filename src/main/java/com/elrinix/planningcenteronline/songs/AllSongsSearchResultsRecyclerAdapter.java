/*
 * Shows a fixed list of community songs, each row giving its title, its ID as text and an author
 * line prefixed with "by ". The list passed in is kept by reference and read for the count and for
 * binding, so it must be non-null. Each row's tag is set to its adapter position, which the shared
 * click listener can use to index back into that list.
 */
package com.elrinix.planningcenteronline.songs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.songs.CommunitySong;

import java.util.List;

public class AllSongsSearchResultsRecyclerAdapter extends RecyclerView.Adapter<AllSongsSearchResultsRecyclerAdapter.AllSongsSearchResultsViewHolder> {

    private List<CommunitySong> songs;
    private View.OnClickListener clickListener;

    public AllSongsSearchResultsRecyclerAdapter(
            List<CommunitySong> songs,
            View.OnClickListener clickListener
    ) {
        this.songs = songs;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public AllSongsSearchResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_search_results_list_row,
                parent, false);
        return new AllSongsSearchResultsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllSongsSearchResultsViewHolder holder, int position) {
        CommunitySong song = songs.get(position);

        holder.titleView.setText(song.getTitle());
        // The numeric ID is converted to text and shown in the number view.
        holder.ccliNumberView.setText(Integer.toString(song.getId()));
        // The authors value is appended after "by "; a null value would show as "by null".
        holder.authorView.setText("by " + song.getAuthors());
        holder.itemView.setOnClickListener(clickListener);
        // The tag is reset on every bind, so a recycled row carries its current position rather
        // than an earlier one.
        holder.itemView.setTag(position);
    }

    static class AllSongsSearchResultsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView ccliNumberView;
        TextView authorView;

        public AllSongsSearchResultsViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.song_title);
            this.ccliNumberView = (TextView) itemView.findViewById(R.id.ccli_number);
            this.authorView = (TextView) itemView.findViewById(R.id.author_info);
        }
    }
}
