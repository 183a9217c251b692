/*
 * Shows a list of blockout groups in a RecyclerView, one row per group, and every row reports the
 * same span size. Each row takes its description, reason and time range from the group's first
 * availability conflict. It shows up to three person avatars plus an overflow count from the
 * conflicts included in the filter, loading images through the given ImageLoader. Because row
 * views are recycled, each bind resets every optional view before showing what applies. Position
 * decides framing: the first row shows the header, the last shows the footer and drops its
 * divider, and each row stores its position as its view tag.
 */
package com.elrinix.planningcenteronline.plans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.api.ApiDateUtils;
import com.elrinix.pco.models.people.AvailabilityConflict;
import com.elrinix.pco.models.people.BlockoutGroup;

import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyScheduleBlockoutGroupsRecyclerAdapter
        extends RecyclerView.Adapter<MyScheduleBlockoutGroupsRecyclerAdapter.BlockoutGroupViewHolder>
        implements SpanSizeProvider {

    private List<BlockoutGroup> blockoutGroups;
    private boolean use24HourFormat;
    /**
     * This resource format string is filled with the formatted start and end times of a timed
     * conflict.
     */
    private String timeRangeFormat;

    private View.OnClickListener itemClickListener;
    /**
     * The same value is returned for every position, so each row occupies the same number of
     * spans.
     */
    private int spanSize;
    private ImageLoader imageLoader;


    /**
     * Each row's views are looked up once, when the holder is created, so binding does no view
     * searches.
     */
    static class BlockoutGroupViewHolder extends RecyclerView.ViewHolder {


        View headerSection;
        View divider;
        TextView description;
        TextView duration;
        TextView reason;
        View avatar1;
        ImageView thumbnail1;
        View avatar2;
        ImageView thumbnail2;
        View avatar3;
        ImageView thumbnail3;
        TextView additionalCount;
        View footerSection;

        public BlockoutGroupViewHolder(View view) {
            super(view);

            headerSection = view.findViewById(R.id.header_section);
            divider = view.findViewById(R.id.divider);
            description = (TextView) view.findViewById(R.id.description);
            duration = (TextView) view.findViewById(R.id.duration);
            reason = (TextView) view.findViewById(R.id.reason);
            avatar1 = view.findViewById(R.id.avatar_1);
            thumbnail1 = (ImageView)  view.findViewById(R.id.person_thumbnail_1);
            avatar2 = view.findViewById(R.id.avatar_2);
            thumbnail2 = (ImageView)  view.findViewById(R.id.person_thumbnail_2);
            avatar3 = view.findViewById(R.id.avatar_3);
            thumbnail3 = (ImageView)  view.findViewById(R.id.person_thumbnail_3);
            additionalCount = (TextView) view.findViewById(R.id.additional_count);
            footerSection = view.findViewById(R.id.footer_section);
        }


    }

    public MyScheduleBlockoutGroupsRecyclerAdapter(Context context,
                                                   List<BlockoutGroup> blockoutGroups,
                                                   boolean use24HourFormat,
                                                   View.OnClickListener itemClickListener,
                                                   int spanSize,
                                                   ImageLoader imageLoader) {
        this.blockoutGroups = blockoutGroups;
        this.use24HourFormat = use24HourFormat;

        this.itemClickListener = itemClickListener;
        this.spanSize = spanSize;
        this.imageLoader = imageLoader;

        // The context is used only to read this string and is not stored.
        this.timeRangeFormat = context.getString(R.string.my_schedule_blockout_dates_time_range_string);
    }

    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    /**
     * For an empty list size() - 1 is -1, which no bound position equals.
     */
    private boolean isLastPosition(int position) {
        return position == blockoutGroups.size() - 1;
    }

    @Override
    public int getSpanSize(int position) {
        return spanSize;
    }

    @Override
    public int getItemCount() {
        return blockoutGroups.size();
    }

    private void bindTimeRange(BlockoutGroupViewHolder viewHolder,
                                 AvailabilityConflict availabilityConflict) {
        // All-day conflicts show no time range, and the text is cleared so a recycled row drops
        // its old value.
        if (availabilityConflict.isAvailabilityConflictAllDay()) {
            viewHolder.duration.setText("");
        } else {
            // Locale.US keeps the meridiem as AM/PM, and both times are formatted in the
            // conflict's own time zone.
            String timeRangeString = String.format(timeRangeFormat,
                    ApiDateUtils.formatDateWithZone(availabilityConflict.getStartsAt(),
                            (use24HourFormat ? "HH:mm" : "h:mma"), Locale.US, true, availabilityConflict.getTimeZone()), // format date to string
                    ApiDateUtils.formatDateWithZone(availabilityConflict.getEndsAt(),
                            (!use24HourFormat ? "h:mma" : "HH:mm"), Locale.US, true, availabilityConflict.getTimeZone()));
            // This shortens the 12-hour markers, so 9:00AM and 5:30PM become 9:00a and 5:30p
            // within the formatted range.
            if (!use24HourFormat) {
                timeRangeString = timeRangeString.replace("AM", "a");
                timeRangeString = timeRangeString.replace("PM", "p");
            }
            viewHolder.duration.setText(timeRangeString);
        }
    }

    @Override
    public void onBindViewHolder(BlockoutGroupViewHolder viewHolder, int position) {

        BlockoutGroup blockoutGroup = blockoutGroups.get(position);

        // Groups with no conflicts go to the else branch, which blanks every field.
        if (blockoutGroup.getAvailabilityConflicts().size() > 0) {
            viewHolder.description.setText(blockoutGroup.getAvailabilityConflicts().get(0).getDescription());
            if (!TextUtils.isEmpty(blockoutGroup.getAvailabilityConflicts().get(0).getReason())) {
                viewHolder.reason.setText(blockoutGroup.getAvailabilityConflicts().get(0).getReason());
                viewHolder.reason.setVisibility(View.VISIBLE);
            } else {
                viewHolder.reason.setText("");
                viewHolder.reason.setVisibility(View.GONE);
            }
            bindTimeRange(viewHolder, blockoutGroup.getAvailabilityConflicts().get(0));
            // These are hidden first so a recycled row never keeps avatars from a previous group,
            // and only the steps below make them visible again.
            viewHolder.avatar1.setVisibility(View.GONE);
            viewHolder.avatar2.setVisibility(View.GONE);
            viewHolder.avatar3.setVisibility(View.GONE);
            viewHolder.additionalCount.setVisibility(View.GONE);

            AvailabilityConflict conflict = blockoutGroup.findFirstActiveAvailabilityConflict();
            // Avatars appear only when a first active conflict exists and has a thumbnail URL;
            // otherwise the row shows none.
            if (conflict != null) {
                if (!TextUtils.isEmpty(conflict.getPhotoThumbnailUrl())) {
                    int count = 0;
                    for (AvailabilityConflict displayableConflict : blockoutGroup.getAvailabilityConflicts()) {
                        // The && short-circuits, so count rises only for conflicts in the filter.
                        // It keeps rising past three even though only the first three fill slots,
                        // so after the loop count is the total number of included conflicts.
                        if (displayableConflict.isIncludedInFilter() && ++count < 4) {
                            switch (count) {
                                case 1:
                                    viewHolder.avatar1.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(displayableConflict.getPhotoThumbnailUrl(), viewHolder.thumbnail1);
                                    break;
                                case 2:
                                    viewHolder.avatar2.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(displayableConflict.getPhotoThumbnailUrl(), viewHolder.thumbnail2);
                                    break;
                                case 3:
                                    viewHolder.avatar3.setVisibility(View.VISIBLE);
                                    imageLoader.displayImage(displayableConflict.getPhotoThumbnailUrl(), viewHolder.thumbnail3);
                                    break;
                            }
                        }
                    }
                    // For example, five included conflicts fill the three avatars and show 2 here.
                    if (count > 3) {
                        viewHolder.additionalCount.setVisibility(View.VISIBLE);
                        viewHolder.additionalCount.setText(String.valueOf(count - 3));
                    }
                }
            }

        } else {
            viewHolder.description.setText("");
            viewHolder.reason.setText("");
            viewHolder.reason.setVisibility(View.GONE);
            viewHolder.duration.setText("");
            viewHolder.avatar1.setVisibility(View.GONE);
            viewHolder.avatar2.setVisibility(View.GONE);
            viewHolder.avatar3.setVisibility(View.GONE);
            viewHolder.additionalCount.setVisibility(View.GONE);
        }

        // A single-row list gets both the header and the footer, and no divider.
        viewHolder.divider.setVisibility(isLastPosition(position) ? View.GONE : View.VISIBLE);
        viewHolder.headerSection.setVisibility(isFirstPosition(position) ? View.VISIBLE : View.GONE);
        viewHolder.footerSection.setVisibility(isLastPosition(position) ? View.VISIBLE : View.GONE);

        // Every row gets the same listener, so the position stored in the tag is what tells rows
        // apart.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public BlockoutGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_schedule_blockout_dates_item, parent, false);
        return new BlockoutGroupViewHolder(view);
    }
}
