/*
 * Renders SongsSortHelper's popup rows. Headers and checkable rows use separate layouts through
 * two view types, and recycled views keep their child lookups in a holder tag. Each checkable row
 * is tagged with its position and given the helper listener for its group, so the listener finds
 * the tapped row by looking that position up in this adapter's current list. setItems swaps the
 * whole list and triggers a redraw.
 */
package com.elrinix.planningcenteronline.songs.sorting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class SongsSortPopupListAdapter extends BaseAdapter {

    /**
     * Positions index this list; the helper's listeners call getItem with the position tag, so the
     * list must stay in the order the tags were set.
     */
    private List<SongsSortHelper.SongsSortPopupItem> items;

    /**
     * Supplied by SongsSortHelper; getView attaches one of these listeners to each checkable row
     * according to its group.
     */
    private View.OnClickListener directionClickListener;
    private View.OnClickListener sortByClickListener;
    private View.OnClickListener viewClickListener;

    private Context context;

    public SongsSortPopupListAdapter(Context context, List<SongsSortHelper.SongsSortPopupItem> items, View.OnClickListener directionClickListener,
                                     View.OnClickListener sortByClickListener, View.OnClickListener viewClickListener) {
        this.items = items;
        this.directionClickListener = directionClickListener;
        this.sortByClickListener = sortByClickListener;
        this.viewClickListener = viewClickListener;
        this.context = context;
    }

    /**
     * The caller's list becomes the backing list directly, without a copy.
     */
    public void setItems(List<SongsSortHelper.SongsSortPopupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Headers also count as enabled; getView attaches no click listener to them, so tapping one
     * triggers none of the helper's actions.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }


    private class HeaderViewHolder {
        TextView headerText;
    }

    private class ItemViewHolder {
        TextView titleView;
        ImageView checkIcon;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Two layouts are used, and getItemViewType returns only headerType (0) or itemType (1), which
     * fits the 0..1 range this count allows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every non-header group (direction, sort-by or view) shares the checkable item layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).group != SongsSortHelper.headerType) {
            return SongsSortHelper.itemType;
        }
        return SongsSortHelper.headerType;
    }

    /**
     * Every row reports id 0; rows are identified by their position tag instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes a convertView only of the same view type, so the holder cast in each
        // branch matches the layout it came from.
        int type = getItemViewType(position);
        if (type == SongsSortHelper.headerType) {
            // A fresh holder is created on every call, but it is replaced by the stored one
            // whenever convertView is recycled.
            HeaderViewHolder viewHolder = new HeaderViewHolder();

            View headerView;
            if (convertView == null) {
                headerView = LayoutInflater.from(context).inflate(R.layout.sort_popup_header, parent, false);
                viewHolder.headerText = (TextView) headerView.findViewById(R.id.sort_popup_header_text);
                headerView.setTag(viewHolder);
            }
            else {
                headerView = convertView;
                viewHolder = (HeaderViewHolder) headerView.getTag();
            }

            viewHolder.headerText.setText(items.get(position).title);
            return headerView;
        }
        else {
            ItemViewHolder viewHolder = new ItemViewHolder();
            View itemView;

            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.sort_popup_check_item, parent, false);
                viewHolder.checkIcon = (ImageView) itemView.findViewById(R.id.sort_popup_check);
                viewHolder.titleView = (TextView) itemView.findViewById(R.id.sort_popup_item_text);
                itemView.setTag(viewHolder);
            }
            else {
                itemView = convertView;
                viewHolder = (ItemViewHolder) itemView.getTag();
            }
            // The position tag is what the helper's click listeners use to look up the tapped
            // row; a recycled view gets the position of the row it now shows.
            itemView.setTag(R.id.SORT_POSITION_TAG_KEY, position);

            // GONE collapses the check icon's space on unchecked rows.
            if (items.get(position).checked) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
            }

            // The listener is set on every bind because a recycled view may previously have shown
            // a row from another group; each of the three non-header groups built by
            // SongsSortHelper matches one branch.
            if (items.get(position).group == SongsSortHelper.directionType) {
                itemView.setOnClickListener(directionClickListener);
            }
            else if(items.get(position).group == SongsSortHelper.sortByType)
            {
                itemView.setOnClickListener(sortByClickListener);
            }
            else if(items.get(position).group == SongsSortHelper.viewType)
            {
                itemView.setOnClickListener(viewClickListener);
            }

            // The title is set on every bind, since a recycled view still shows the previous row's
            // text.
            viewHolder.titleView.setText(items.get(position).title);

            return itemView;
        }

    }
}
