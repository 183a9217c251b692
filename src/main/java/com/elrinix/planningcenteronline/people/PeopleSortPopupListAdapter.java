/*
 * Renders the sort popup rows that PeopleSortHelper supplies, using two view types: headers and
 * checkable items. Each item row stores its position under SORT_POSITION_TAG_KEY and gets one of
 * the helper's two click listeners, chosen by itemType; that is how a tap reaches the helper.
 * setItems replaces the whole list and redraws, and the helper builds a fresh list after each
 * change.
 */
package com.elrinix.planningcenteronline.people;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.PlanningCenter.R;

import java.util.List;

public class PeopleSortPopupListAdapter extends BaseAdapter {

    /**
     * Replaced as a whole by setItems; getCount reads its size, so it must not be null.
     */
    private List<PeopleSortHelper.PeopleSortPopupItem> items;
    private Context context;

    private View.OnClickListener sortByClickListener;
    private View.OnClickListener directionClickListener;

    public PeopleSortPopupListAdapter(Context context, List<PeopleSortHelper.PeopleSortPopupItem> items,
                                      View.OnClickListener sortByClickListener, View.OnClickListener directionClickListener) {
        this.items = items;
        this.sortByClickListener = sortByClickListener;
        this.directionClickListener = directionClickListener;
        this.context = context;
    }

    public void setItems(List<PeopleSortHelper.PeopleSortPopupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    /**
     * Matches the two values getItemViewType returns, 0 and 1, so ListView recycles headers and
     * items separately.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Collapses three item types into two view types: a header stays 0, and SORT and DIRECTION
        // rows both become 1.
        int matcherType = items.get(position).itemType;
        return (matcherType == PeopleSortHelper.VIEW_TYPE_HEADER) ? PeopleSortHelper.VIEW_TYPE_HEADER : PeopleSortHelper.VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers also report enabled, but getView sets a click listener only on item rows.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a convertView of the same view type, so its tag holds the
        // matching holder type.
        if (getItemViewType(position) == PeopleSortHelper.VIEW_TYPE_HEADER) {
            HeaderViewHolder holder;

            if (convertView == null) {
                holder = new HeaderViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.sort_popup_header, parent, false);

                holder.headerText = (TextView) convertView.findViewById(R.id.sort_popup_header_text);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.headerText.setText(items.get(position).title);

        } else {

            ItemViewHolder holder;

            if (convertView == null) {
                holder = new ItemViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.sort_popup_check_item, parent, false);

                holder.checkIcon = (ImageView) convertView.findViewById(R.id.sort_popup_check);
                holder.textView = (TextView) convertView.findViewById(R.id.sort_popup_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // The helper's click listeners read this tag to find the row item, so a recycled row
            // gets the position it shows now.
            convertView.setTag(R.id.SORT_POSITION_TAG_KEY, position);

            // Both branches set visibility because a recycled row can still show the previous
            // row's check mark.
            if (items.get(position).checked) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            // DIRECTION rows get the helper's sortByClickListener and all other item rows its
            // directionClickListener; each helper listener reads values from the row set it is
            // given here.
            if (items.get(position).itemType == PeopleSortHelper.DIRECTION_ITEM_TYPE) {
                convertView.setOnClickListener(sortByClickListener);
            } else {
                convertView.setOnClickListener(directionClickListener);
            }

            holder.textView.setText(items.get(position).title);

        }

        return convertView;
    }

    private class HeaderViewHolder {
        TextView headerText;
    }

    private class ItemViewHolder {
        TextView textView;
        ImageView checkIcon;
    }
}
