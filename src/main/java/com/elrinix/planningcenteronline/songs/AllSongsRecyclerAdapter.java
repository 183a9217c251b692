/*
 * Binds a paged list of songs to rows showing a title and an optional last-scheduled line. The
 * DiffUtil callback matches songs by ID and compares the title and both last-scheduled fields, so
 * rows redraw only when something shown may differ. Rows whose page has not loaded yet are bound
 * blank with a null tag. A loaded row stores its Song as a tag, which the shared click listener
 * reads. Changing the schedule-info setting rebinds every row.
 */
package com.elrinix.planningcenteronline.songs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.songs.Song;
import com.elrinix.pco.utils.StringUtils;

import java.util.Locale;

public class AllSongsRecyclerAdapter extends PagedListAdapter<Song, AllSongsRecyclerAdapter.SongViewHolder> {

    /**
     * Shared by all instances; used to diff each newly submitted paged list against the current
     * one.
     */
    private static final DiffUtil.ItemCallback<Song> SONG_DIFF_CALLBACK = new DiffUtil.ItemCallback<Song>() {
        @Override
        public boolean areContentsTheSame(Song oldItem, Song newItem) {
            return TextUtils.equals(oldItem.getTitle(), newItem.getTitle()) &&
                    TextUtils.equals(oldItem.getLastScheduledAt(), newItem.getLastScheduledAt()) &&
                    TextUtils.equals(oldItem.getLastScheduledShortDates(), newItem.getLastScheduledShortDates());
        }

        @Override
        public boolean areItemsTheSame(Song oldItem, Song newItem) {
            // IDs are compared with ==, so two objects for the same song count as the same item.
            return oldItem.getId() == newItem.getId();
        }
    };

    private boolean showScheduleInfo;
    private String lastScheduledFormat;
    private View.OnClickListener clickListener;
    private int dateStyle;

    public AllSongsRecyclerAdapter(Context context, int dateStyle, boolean showScheduleInfo, View.OnClickListener clickListener) {
        super(SONG_DIFF_CALLBACK);
        this.dateStyle = dateStyle;
        this.showScheduleInfo = showScheduleInfo;
        this.clickListener = clickListener;
        // Read once from the context as a format string that takes the formatted date.
        lastScheduledFormat = context.getString(R.string.songs_last_scheduled_at_text);
        // Stable IDs come from getItemId, which returns the song's ID or -1 for a row that is not
        // loaded yet.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        Song item = getItem(position);
        return (item != null) ? item.getId() : -1;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_list_row,
                parent, false);
        return new SongViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song song = getItem(position);
        if (song != null) {
            holder.titleView.setText(StringUtils.trimOrEmpty(song.getTitle()));

            // The line shows only when schedule info is on and at least one date field is
            // non-empty; short dates win, so a song with both shows the short dates unchanged.
            if ((!TextUtils.isEmpty(song.getLastScheduledShortDates())
                    || !TextUtils.isEmpty(song.getLastScheduledAt()))
                    && showScheduleInfo) {
                if (!TextUtils.isEmpty(song.getLastScheduledShortDates())) {
                    holder.lastScheduledView.setText(song.getLastScheduledShortDates());
                } else {
                    // A dateStyle of 2 picks the day-first pattern; any other value uses
                    // month-first. The stored timestamp is parsed with the fixed UTC pattern and
                    // formatted in Locale.US.
                    String dateFormat = (dateStyle == 2) ?
                            "d MMMM yyyy" : "MMMM d, yyyy";
                    holder.lastScheduledView.setText(
                            String.format(lastScheduledFormat,
                                    ApiDateUtils.formatPcoDate(song.getLastScheduledAt(),
                                            "yyyy-MM-dd'T'HH:mm:ss'Z'",
                                            dateFormat,
                                            Locale.US))
                    );
                }
                holder.lastScheduledView.setVisibility(View.VISIBLE);
                holder.extraPaddingTop.setVisibility(View.GONE);
                holder.extraPaddingBottom.setVisibility(View.GONE);
            } else {
                // Without a schedule line, the padding views are shown instead, and the text is
                // cleared so a recycled row keeps no old date.
                holder.lastScheduledView.setText("");
                holder.lastScheduledView.setVisibility(View.GONE);
                holder.extraPaddingTop.setVisibility(View.VISIBLE);
                holder.extraPaddingBottom.setVisibility(View.VISIBLE);
            }

            holder.itemView.setTag(R.id.SONG_TAG_KEY, song);
        } else {
            // A placeholder row clears everything a loaded song would set, including the tag, so a
            // click on it is ignored by the fragment's listener.
            holder.titleView.setText("");
            holder.lastScheduledView.setText("");
            holder.lastScheduledView.setVisibility(View.GONE);
            holder.extraPaddingTop.setVisibility(View.VISIBLE);
            holder.extraPaddingBottom.setVisibility(View.VISIBLE);
            holder.itemView.setTag(R.id.SONG_TAG_KEY, null);
        }
    }

    public void setShowScheduleInfo(boolean showScheduleInfo) {
        // Rebinds only when the value changes, since every visible row depends on it.
        if (this.showScheduleInfo != showScheduleInfo) {
            this.showScheduleInfo = showScheduleInfo;
            notifyDataSetChanged();
        }
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView lastScheduledView;
        View extraPaddingTop;
        View extraPaddingBottom;

        public SongViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            // The click listener is attached once when the holder is created; the row's tag then
            // selects the song at click time.
            this.itemView.setOnClickListener(clickListener);

            this.extraPaddingTop = itemView.findViewById(R.id.extra_padding_top);
            this.titleView = (TextView) itemView.findViewById(R.id.song_title);
            this.lastScheduledView = (TextView) itemView.findViewById(R.id.last_scheduled_at);
            this.extraPaddingBottom = itemView.findViewById(R.id.extra_padding_bottom);
        }
    }
}
