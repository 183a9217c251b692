/*
 * ListView adapter for a popup that lists playlist items as either header rows or checkbox rows. A
 * header row always shows the same string resource. An item row shows the attachment's filename
 * without its extension and is checked when the item is not skipped. Each checkbox carries its
 * item as its tag, so the shared change listener can tell which item was toggled. Rows are
 * recycled through view holders kept in each row's tag.
 */
package com.elrinix.planningcenteronline.audioplayer.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.elrinix.PlanningCenter.R
import com.elrinix.pco.models.media.AudioPlayListItem

class SelectedMediaPopupListAdapter(
    private var context: Context,
    private var playListItems: List<AudioPlayListItem>,
    private var selectedOnClickListener: CompoundButton.OnCheckedChangeListener
) : BaseAdapter() {

    override fun getCount(): Int {
        return playListItems.size
    }

    override fun getItem(position: Int): Any {
        return playListItems.get(position)
    }

    /**
     * The stable id comes from the item's own id, widened to Long.
     */
    override fun getItemId(position: Int): Long {
        return playListItems.get(position).getId().toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Type 0 means header and 1 means item. ListView passes a recycled view only to rows of the
     * same type, so each holder cast below matches the layout that was inflated.
     */
    override fun getItemViewType(position: Int): Int {
        return if (playListItems.get(position).isHeader()) 0 else 1
    }

    /**
     * Every row reports itself disabled, so the list fires no row clicks. Interaction happens only
     * through the checkboxes.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        if (getItemViewType(position) == 0) {
            var headerHolder: HeaderViewHolder
            if (convertView == null) {
                headerHolder = HeaderViewHolder()
                convertView = LayoutInflater.from(context).inflate(R.layout.selected_media_popup_header, parent, false)
                headerHolder.headerText = convertView.findViewById<View>(R.id.header_text) as TextView
                convertView.setTag(headerHolder)
            } else {
                headerHolder = convertView.getTag() as HeaderViewHolder
            }
            if (headerHolder.headerText != null) {
                headerHolder.headerText!!.setText(R.string.playlist_selected_media_header_text)
            }
        } else {
            var itemHolder: ItemViewHolder
            if (convertView == null) {
                itemHolder = ItemViewHolder()
                convertView = LayoutInflater.from(context).inflate(R.layout.selected_media_popup_check_item, parent, false)
                itemHolder.checkBox = convertView.findViewById<View>(R.id.check_box) as CheckBox
                itemHolder.itemText = convertView.findViewById<View>(R.id.item_text) as TextView
                // This tag is set only when the row is first inflated. A recycled row keeps the
                // position it was created for.
                convertView.setTag(
                    R.id.SORT_POSITION_TAG_KEY,
                    position
                )
                convertView.setTag(itemHolder)
            } else {
                itemHolder = convertView.getTag() as ItemViewHolder
            }
            // The listener is removed before setChecked. Otherwise, restoring the state of a
            // recycled row would fire the listener with the checkbox still tagged with its
            // previous item.
            if (itemHolder.checkBox != null) {
                itemHolder.checkBox!!.setOnCheckedChangeListener(null)
            }
            if (itemHolder.checkBox != null) {
                itemHolder.checkBox!!.setChecked(!playListItems.get(position).isSkip())
            }
            if (itemHolder.checkBox != null) {
                itemHolder.checkBox!!.setOnCheckedChangeListener(selectedOnClickListener)
            }
            // The item tag is replaced on every bind, so the listener always reads the item now
            // shown in the row.
            if (itemHolder.checkBox != null) {
                itemHolder.checkBox!!.setTag(playListItems.get(position))
            }
            if (itemHolder.itemText != null) {
                itemHolder.itemText!!.setText(playListItems.get(position).getAttachment().filenameWithoutExtension)
            }
        }
        // Both branches assign convertView when it starts as null, so it is non-null here.
        return convertView!!
    }

    companion object

    /**
     * Caches the header's TextView so that recycled headers skip findViewById.
     */
    private class HeaderViewHolder {
        var headerText: TextView? = null
    }

    private class ItemViewHolder {
        var checkBox: CheckBox? = null
        var itemText: TextView? = null
    }
}
