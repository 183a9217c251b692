/*
 * Feeds the sort popup's rows to the popup list. Header items get a header layout and all other
 * items a check-item layout, with view holders stored in the view tags. Item rows also store their
 * position under a separate tag key and get one of two click listeners by item type, so
 * MediaSortHelper's listeners can look up the tapped item again. setItems swaps the whole list and
 * refreshes the popup.
 */
package com.elrinix.planningcenteronline.media.sorting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class MediaSortPopupListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Field for holding list of sort items
     */
    private List<MediaSortHelper.MediaSortPopupItem> items;

    /**
     * Listener for taps on Sort Direction items
     */
    private View.OnClickListener primaryClickListener;

    /**
     * Listener for taps on the remaining (Sort Field) items
     */
    private View.OnClickListener secondaryClickListener;

    public MediaSortPopupListAdapter(
            Context context,
            List<MediaSortHelper.MediaSortPopupItem> popupItems,
            View.OnClickListener primaryClickListener,
            View.OnClickListener secondaryClickListener) {
        this.items = popupItems;
        this.primaryClickListener = primaryClickListener;
        this.secondaryClickListener = secondaryClickListener;
        this.context = context;
    }

    /**
     * Replaces the list reference rather than copying it, then notifies observers so an open popup
     * redraws its check marks.
     */
    public void setItems(List<MediaSortHelper.MediaSortPopupItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Every row reports id 0; the listeners locate items by the position tag instead.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Collapses the four item types into two view types, 0 for headers and 1 for the rest; these
     * must stay below getViewTypeCount for view recycling to work.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = this.items.get(position).itemType;
        return itemType != MediaSortHelper.headerViewType
                ? MediaSortHelper.itemViewType : MediaSortHelper.headerViewType;
    }

    /**
     * Currently producing 2 view types
     * 0 - header
     * 1 - item
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework passes back only a convertView of the same view type, so the tag cast in
        // each branch matches the holder that branch stored.
        if (getItemViewType(position) == MediaSortHelper.headerViewType) {
            HeaderViewHolder holder = new HeaderViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sort_popup_header, parent, false);
                holder.headerTextView = (TextView) convertView.findViewById(R.id.sort_popup_header_text);
                convertView.setTag(holder);
            }
            else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.headerTextView.setText(items.get(position).title);
        }
        else {
            ItemViewHolder holder = new ItemViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.sort_popup_check_item, parent, false);
                holder.checkView = (ImageView) convertView.findViewById(R.id.sort_popup_check);
                holder.titleView = (TextView) convertView.findViewById(R.id.sort_popup_item_text);
                convertView.setTag(holder);
            }
            else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // recycled views must point at their current position
            convertView.setTag(R.id.SORT_POSITION_TAG_KEY, position);
            // Visibility is set in both cases because a recycled view may still show the previous
            // row's tick.
            if (items.get(position).checked) {
                holder.checkView.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkView.setVisibility(View.GONE);
            }
            // Direction rows get the primary listener, and every other non-header row (here the
            // title row) gets the secondary one; headers get neither.
            if (items.get(position).itemType == MediaSortHelper.directionItemType) {
                convertView.setOnClickListener(primaryClickListener);
            }
            else {
                convertView.setOnClickListener(secondaryClickListener);
            }
            holder.titleView.setText(items.get(position).title);
        }

        return convertView;
    }

    private class HeaderViewHolder {
        TextView headerTextView;
    }

    private class ItemViewHolder{
        TextView titleView;
        ImageView checkView;
    }
}
