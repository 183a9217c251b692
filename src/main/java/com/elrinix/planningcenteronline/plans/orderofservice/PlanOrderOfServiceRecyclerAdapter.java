/*
 * Turns a list of plan items into RecyclerView rows of three kinds: section headers, normal items,
 * and a footer row for any item whose type equals footerTag. recalculateTimes sums item lengths
 * into a running offset for each position. It then writes either a total duration or an end clock
 * time into the title of the last item, which a footer row shows. setPlanTime and setExclusions
 * rerun that calculation and redraw every row. When a plan time is set, items excluded for it
 * count as zero length and show no start time. setNoteCategories fills the shared header columns,
 * and each item row fills its own note columns by the same category index.
 */
package com.elrinix.planningcenteronline.plans.orderofservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrinix.PlanningCenter.R;
import com.elrinix.pco.models.organization.PlanItemNoteCategory;
import com.elrinix.pco.models.plans.PlanItem;
import com.elrinix.pco.models.plans.PlanItemNote;
import com.elrinix.pco.models.plans.PlanItemTime;
import com.elrinix.pco.models.plans.PlanTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlanOrderOfServiceRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OrderOfServiceItemTouchHelperAdapter {

    private List<PlanItem> planItems;

    private boolean is24HourTime;
    private String timeZone;

    private OrderOfServiceItemOrderChangeListener orderChangeListener;

    private PlanTime planTime;
    /**
     * Keyed first by plan item id, then by plan time id; an entry counts only when its isExclude()
     * is true.
     */
    private Map<Integer,Map<Integer, PlanItemTime>> exclusionsByItem;

    private List<PlanItemNoteCategory> noteCategories;
    private ViewGroup columnContainer;

    /**
     * getItemViewType returns one of these values, and onCreateViewHolder picks the layout and
     * holder class from it.
     */
    private static final int VIEW_FOOTER = -1;
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_ITEM = 1;

    /**
     * An item whose item type equals this string is drawn with the footer layout instead of as a
     * normal row.
     */
    public static final String footerTag = PlanOrderOfServiceRecyclerAdapter.class.getSimpleName() + "_FOOTER";

    private View.OnClickListener clickListener;

    /**
     * After recalculateTimes, entry i holds the summed lengths of the items before position i. It
     * therefore starts at 0 and has one more entry than planItems.
     */
    private List<Integer> runningOffsets = new ArrayList<>();
    /**
     * Both totals are rebuilt by recalculateTimes from the same lengths as the offsets, so
     * excluded items add nothing to them.
     */
    private int preServiceTotal; // offset to start after
    private int postServiceTotal; // offset to end before

    private int lengthTextColor;
    private int preServiceLengthTextColor;
    private int defaultTextColor;
    private int songTextColor;
    private int mediaTextColor;

    public PlanOrderOfServiceRecyclerAdapter(
            Context context,
            List<PlanItem> planItems,
            boolean is24HourTime,
            String timeZone,
            View.OnClickListener listener,
            OrderOfServiceItemOrderChangeListener orderChangeListener,
            ViewGroup columnContainer) {
        this.planItems = planItems;
        this.is24HourTime = is24HourTime;
        this.timeZone = timeZone;
        this.clickListener = listener;

        this.orderChangeListener = orderChangeListener;

        this.columnContainer = columnContainer;

        this.defaultTextColor = ContextCompat.getColor(context, R.color.order_of_service_item_title_text_color);
        this.songTextColor = ContextCompat.getColor(context, R.color.order_of_service_song_title_text_color);
        this.mediaTextColor = ContextCompat.getColor(context, R.color.order_of_service_media_title_text_color);

        this.lengthTextColor = ContextCompat.getColor(context, R.color.order_of_service_item_length_text_color);
        this.preServiceLengthTextColor = ContextCompat.getColor(context, R.color.order_of_service_pre_post_service_item_length_text_color);

        // Stable ids come from getItemId, which returns each item's id, so ids should be unique
        // within the list.
        setHasStableIds(true);
    }

    // Writes the total or end time into the title of the last (footer) item
    private void updateFooterText(String time, boolean isTotal) {
        StringBuilder finalTime = new StringBuilder();
        finalTime.append(isTotal ? "Total: " : "End: ");
        // A null time leaves only the label, giving "Total: " or "End: ".
        if (time != null) {
            finalTime.append(time);
        }
        // An empty list is left alone; otherwise the last item's title is overwritten in place and
        // only that row is rebound.
        if (planItems != null && planItems.size() > 0) {
            PlanItem footerItem = planItems.get(planItems.size() - 1);
            footerItem.setTitle(finalTime.toString());
            notifyItemChanged(planItems.size() - 1);
        }
    }

        /**
         * Converts seconds to minutes:seconds with two-digit seconds. For example, 125 gives
         * "2:05" and 3725 gives "62:05", because minutes are never split into hours.
         */
        private String formatDuration(int lengthInSeconds) {
        int minutes = lengthInSeconds / 60;
        int seconds = lengthInSeconds % 60;
        StringBuilder duration = new StringBuilder();
        duration.append(Integer.toString(minutes));
        duration.append(":");
        if (seconds < 10) {
            duration.append("0");
        }
        duration.append(Integer.toString(seconds));
        return duration.toString();
    }

    /**
     * Reads planTime.getId() as soon as the item has an exclusion entry, so it is only called from
     * the branch of bindTimes where planTime is set. It returns false when no exclusions map has
     * been given.
     */
    private boolean isExcluded(int itemId) {
        if (exclusionsByItem != null && exclusionsByItem.containsKey(itemId)) {
            Map<Integer, PlanItemTime> allTimesByTime = exclusionsByItem.get(itemId);
            if (allTimesByTime.containsKey(planTime.getId()) &&
                    allTimesByTime.get(planTime.getId()).isExclude()) {
                return true;
            }
        }
        return false;
    }

    private void bindTimes(ItemViewHolder holder, PlanItem planItem, int position) {
        // With no plan time, the row shows the item's own length and hides the start time. Pre-
        // and post-service lengths get a separate color.
        if (this.planTime == null) {
            // showing length: no start time, does have length
            holder.timeLength.setText(planItem.getLengthFormatted());
            holder.startTime.setVisibility(View.GONE);
            holder.timeLength.setVisibility(View.VISIBLE);

                if (planItem.isPreservice() || planItem.isPostService()) {
                    holder.timeLength.setTextColor(preServiceLengthTextColor);
                } else {
                    holder.timeLength.setTextColor(lengthTextColor);
                }
        } else {
            int timeOffset = 0;
            // An offset outside the computed range, as before recalculateTimes has run, falls back
            // to zero.
            if (position >= 0 && position < runningOffsets.size()) {
                timeOffset = runningOffsets.get(position);
            }

            if (this.isExcluded(planItem.getId())) {
                holder.startTime.setText("");
            } else {
                // The start is the plan time plus the offset minus the pre-service total. With a
                // 300-second pre-service item first and a 600-second item second, the offsets are
                // 0 and 300, so the first starts at -300 and the second at 0 relative to the plan
                // time.
                holder.startTime.setText(this.planTime.generateSimpleTimePlusDuration(this.is24HourTime, this.timeZone, timeOffset - preServiceTotal));
            }
            holder.timeLength.setVisibility(View.GONE);
            holder.startTime.setVisibility(View.VISIBLE);
        }
    }

    private void bindTitle(ItemViewHolder holder, PlanItem planItem, int color) {
        holder.title.setTextColor(color);
        holder.title.setText(planItem.getTitle());

        // Both markers are hidden first because holders are reused; only a non-empty song key or a
        // media item turns one back on.
        holder.songKey.setVisibility(View.GONE);
        holder.mediaIndicator.setVisibility(View.GONE);
        if ("song".equals(planItem.getItemType())) {
            if (planItem.getKeyName() != null && !planItem.getKeyName().equals("")) {
                holder.songKey.setText(" " + planItem.getKeyName() + " ");
                holder.songKey.setVisibility(View.VISIBLE);
            }
        } else if ("media".equals(planItem.getItemType())) {
            holder.mediaIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void bindDescription(ItemViewHolder holder, PlanItem planItem) {
        if (planItem.getDescription() != null && !planItem.getDescription().equals("")) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(planItem.getDescription());
        } else {
            holder.description.setVisibility(View.GONE);
        }
    }

    private void bindNotes(ItemViewHolder holder, final PlanItem planItem) {
        // All note columns are hidden first, then each category's column is cleared and shown. A
        // reused row therefore never keeps text or visibility from an earlier item.
        holder.setNoteColumnsVisibility(View.GONE);

        if (noteCategories != null && noteCategories.size() > 0) {
            int index = 0;
            for (PlanItemNoteCategory category : noteCategories) {
                holder.setNoteText(index, "");
                if (planItem.getPlanItemNotes() != null) {
                    for (PlanItemNote note : planItem.getPlanItemNotes()) {
                        // The first note whose category id matches fills the column; an item with
                        // no note for a category shows an empty cell.
                        if (category.getId() == note.getCategoryId()) {
                            holder.setNoteText(index, note.getNote());
                            break;
                        }
                    }
                }
                holder.setNoteVisibility(index, View.VISIBLE);
                index += 1;
            }
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Out-of-range positions return false and leave the list unchanged. The swap edits the
        // same list object passed to the constructor, and running offsets are not recomputed here.
        if (fromPosition >= 0 && fromPosition < planItems.size() && toPosition >= 0 && toPosition < planItems.size()) {
            Collections.swap(planItems, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return planItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is checked against footerTag first, and any type other than "header" becomes a
        // normal item row; a null type throws on the equals call.
        String type = planItems.get(position).getItemType();
        if (footerTag.equals(type)) {
            return VIEW_FOOTER;
        } else {
            return !type.equals("header") ? VIEW_ITEM : VIEW_HEADER;
        }
    }

    public int getCategoryColumnCount() {
        // The first two children of the column container are not category columns, so a container
        // with five children gives three.
        return this.columnContainer.getChildCount() - 2;
    }

    @Override
    public long getItemId(int position) {
        return planItems.get(position).getId();
    }

    // The first two children of a column container are not note category columns
    private void setCategoryText(ViewGroup columnContainer, int categoryIndex, String text) {
        int viewIndex = categoryIndex + 2;
        // The cast requires every category column to be a TextView.
        TextView col = (TextView)columnContainer.getChildAt(viewIndex);
        col.setText(text);
    }

    private void setCategoryColumnsVisibility(ViewGroup columnContainer, int visibility) {
        // Walks from the last child down and stops before index 1, so the first two children keep
        // their current visibility.
        for (int i = columnContainer.getChildCount() - 1; i >= 0; i--) {
            if (i < 2) {
                break;
            }
            columnContainer.getChildAt(i).setVisibility(visibility);
        }
    }

    private void setCategoryVisibility(ViewGroup columnContainer, int categoryIndex, int visibility) {
        columnContainer.getChildAt(categoryIndex + 2).setVisibility(visibility);
    }

    /**
     * Walks the items once, zeroing the length of any item excluded for the current plan time, and
     * builds the offsets and the pre- and post-service totals. The footer gets the length of the
     * main service only: lengths 300 (pre), 1200, 600 and 120 (post) sum to 2220, and 1800 remains
     * after removing 300 and 120.
     */
    public void recalculateTimes() {
        if (this.planItems != null) {
            this.runningOffsets.clear();
            runningOffsets.add(0);
            this.preServiceTotal = 0;
            this.postServiceTotal = 0;
            int totalLength = 0;
            for (PlanItem item : planItems) {
                boolean isPreService = item.isPreservice();
                boolean isPostService = item.isPostService();
                int itemLength = item.getLength();

                // Exclusions apply only when a plan time is chosen; otherwise every item keeps its
                // full length.
                if (planTime != null && exclusionsByItem != null) {
                    int itemId = item.getId();
                    if (exclusionsByItem.containsKey(itemId)) {
                        Map<Integer, PlanItemTime> allTimesByTime = exclusionsByItem.get(itemId);
                        if (allTimesByTime.containsKey(planTime.getId()) &&
                                allTimesByTime.get(planTime.getId()).isExclude()) {
                            itemLength = 0;
                        }
                    }
                }

                totalLength += itemLength;
                if (isPreService) {
                    this.preServiceTotal += itemLength;
                }
                if (isPostService) {
                    this.postServiceTotal += itemLength;
                }
                runningOffsets.add(totalLength);
            }
            updateTotalTime(totalLength - preServiceTotal - postServiceTotal, planTime);
        }
    }

    private void updateTotalTime(int runningTimeTotal, PlanTime planTime) {
        // Without a plan time, the footer reads "Total: " with a duration, so 1800 seconds gives
        // "Total: 30:00". With a plan time, it reads "End: " with the clock time reached after
        // that many seconds.
        if (planTime == null) {
            updateFooterText(formatDuration(runningTimeTotal), true);
        } else {
            String totalTime = planTime.generateSimpleTimePlusDuration(this.is24HourTime, this.timeZone, runningTimeTotal);
            updateFooterText(totalTime, false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PlanItem planItem = planItems.get(position);

        // The view type also decided which holder onCreateViewHolder created for this row, so each
        // cast matches that holder.
        switch(getItemViewType(position)) {
            case VIEW_FOOTER:
                RecyclerFooterViewHolder f = (RecyclerFooterViewHolder)holder;
                f.totalTimeInfo.setText(planItem.getTitle());
                break;
            case VIEW_HEADER:
                HeaderViewHolder h = (HeaderViewHolder)holder;
                h.title.setText(planItem.getTitle());
                break;
            case VIEW_ITEM:
                // Song and media items get their own title colors; every other type uses the
                // default.
                int titleColor = this.defaultTextColor;
                if ("song".equals(planItem.getItemType())) {
                    titleColor = this.songTextColor;
                } else if ("media".equals(planItem.getItemType())) {
                    titleColor = this.mediaTextColor;
                }
                ItemViewHolder p = (ItemViewHolder) holder;
                bindTimes(p, planItem, position);
                bindTitle(p, planItem, titleColor);
                bindDescription(p, planItem);
                bindNotes(p, planItem);
                break;
        }
        // The position is stored both as the default tag and under the floating action menu key.
        // Because both are set on every bind, each row carries the position it was last bound at.
        holder.itemView.setTag(Integer.valueOf(position));

        holder.itemView.setTag(R.id.FLOATING_ACTION_MENU_VIEW_POSITION_KEY, Integer.valueOf(position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unrecognised view type falls through the switch and returns null.
        RecyclerView.ViewHolder viewHolder = null;

        View v;

        switch (viewType) {
            case VIEW_FOOTER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_of_service_footer_section, parent, false);
                viewHolder = new RecyclerFooterViewHolder(v);
                break;
            case VIEW_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_of_service_list_plan_header_row, parent, false);
                viewHolder = new HeaderViewHolder(v);
                break;
            case VIEW_ITEM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_of_service_list_plan_item_row, parent, false);
                viewHolder = new ItemViewHolder(v);
                break;
        }

        return viewHolder;
    }

    /**
     * A change of plan time switches every row between showing a length and showing a start time,
     * so the offsets and footer are rebuilt and all rows are redrawn.
     */
    public void setPlanTime(PlanTime planTime) {
        this.planTime = planTime;
        recalculateTimes();
        notifyDataSetChanged();
    }

    /**
     * Hides all header category columns, then shows one per category in order. The header
     * container needs two leading children plus one column per category, otherwise getChildAt
     * returns null for the extra categories.
     */
    public void setNoteCategories(List<PlanItemNoteCategory> noteCategories) {
        this.noteCategories = noteCategories;
        setCategoryColumnsVisibility(columnContainer, View.GONE);
        if (noteCategories != null && noteCategories.size() > 0) {
            int index = 0;
            for (PlanItemNoteCategory category : noteCategories) {
                setCategoryText(columnContainer, index, category.getName());
                setCategoryVisibility(columnContainer, index, View.VISIBLE);
                index += 1;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * New exclusions change item lengths and start times, so the offsets and the footer are
     * rebuilt before all rows are redrawn.
     */
    public void setExclusions(Map<Integer, Map<Integer, PlanItemTime>> exclusionsByItem) {
        this.exclusionsByItem = exclusionsByItem;
        recalculateTimes();
        notifyDataSetChanged();
    }

    /**
     * The base for header and item rows, relaying drag start and end to the order change listener
     * when one is set.
     */
    abstract class BasePlanItemViewHolder extends RecyclerView.ViewHolder implements OrderOfServiceItemTouchHelperViewHolder {


        public BasePlanItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            if (orderChangeListener != null) {
                orderChangeListener.onOrderChangeFinished();
            }
        }

        @Override
        public void onItemClear() {
            if (orderChangeListener != null) {
                orderChangeListener.onOrderChangeStarted();
            }
        }
    }

    class HeaderViewHolder extends BasePlanItemViewHolder {

        public TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            title = itemView.findViewById(R.id.plan_item_title);
        }

    }

    class ItemViewHolder extends BasePlanItemViewHolder {

        public TextView timeLength;
        public TextView startTime;

        public TextView title;
        public TextView songKey;
        public TextView mediaIndicator;
        public TextView description;

        public ViewGroup columnContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(clickListener);
            // Only item rows, not header rows, are marked as drop targets for the floating action
            // menu.
            itemView.setTag(R.id.FLOATING_ACTION_MENU_DROPPABLE_TARGET_KEY, true);

            timeLength = itemView.findViewById(R.id.plan_item_length);
            startTime = itemView.findViewById(R.id.plan_item_start_time);

            title = itemView.findViewById(R.id.plan_item_title);
            songKey = itemView.findViewById(R.id.plan_item_song_key);
            mediaIndicator = itemView.findViewById(R.id.plan_item_media_indicator);
            description = itemView.findViewById(R.id.plan_item_description);

            // The row's own column container is indexed with the same two-child offset as the
            // header container, so its columns line up with the header's categories.
            columnContainer = itemView.findViewById(R.id.item_column_container);
        }

        public void setNoteColumnsVisibility(int visibility) {
            setCategoryColumnsVisibility(columnContainer, visibility);
        }

        public void setNoteText(int categoryIndex, String text) {
            setCategoryText(columnContainer, categoryIndex, text);
        }

        public void setNoteVisibility(int categoryIndex, int visibility) {
            setCategoryVisibility(columnContainer, categoryIndex, visibility);
        }

    }

    /**
     * Unlike header and item rows, footer rows do not implement the touch helper view holder
     * interface and set no click listener.
     */
    class RecyclerFooterViewHolder extends RecyclerView.ViewHolder {

        public TextView totalTimeInfo;

        public RecyclerFooterViewHolder(View itemView) {
            super(itemView);
            totalTimeInfo = itemView.findViewById(R.id.total_time_info);
        }
    }

}
